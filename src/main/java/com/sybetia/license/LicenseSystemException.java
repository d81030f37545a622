/*
 * LicenseException subtype for system-level failures, with constructors for a message, a cause, or
 * both, each passed straight to the parent.
 */
package com.sybetia.license;

public class LicenseSystemException
extends LicenseException
{
   private static final long serialVersionUID = 7203711722701812852L;



   public LicenseSystemException(String message)
   { super(message); }

   public LicenseSystemException(Exception nested)
   { super(nested); }

   public LicenseSystemException(String message, Exception nested)
   { super(message, nested); }
}
