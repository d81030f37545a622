/*
 * A parse handler that can be given a root URL and reports its root and base URLs.
 */
package com.sybetia.parser.html;

import com.sybetia.parser.ParseHandler;

import java.net.URL;

public interface RootUrlAware extends ParseHandler {

  void setRootURL(URL url);
  URL getRootURL();
  URL getBaseURL();

}
