/*
 * Tests EntityReflection against small JPA-annotated classes nested in this test. They include a
 * Person entity with an inheritance base, column, cascade and custom annotations, a pair of
 * entities that refer to each other, and a table annotation that sets only a schema. Fields are
 * looked up by name, so expected values are the same Field objects the helper returns.
 */
package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.junit.jupiter.api.Test;

import com.sybetia.annotations.FieldOptions;
import com.sybetia.annotations.FieldType;
import com.sybetia.annotations.Marker;
import com.sybetia.annotations.TypeSet;

class EntityReflectionTest {

  enum Color { RED }

  @Entity @Table(name = "people") @Inheritance
  static class Base { @Id Long id; }

  @Entity
  static class Address { String street; }

  @Entity
  static class Person extends Base {
    @Column(name = "full_name", length = 80) String name;
    @Marker @FieldOptions(maxLength = 20, precision = 5) String code;
    /**
     * The only Person field expected from getPersistentFields; the other fields are not listed.
     */
    @OneToOne(cascade = CascadeType.ALL) Address address;
    @TypeSet(types = {Address.class, String.class}) Object related;
    @FieldType(type = Integer.class) Object count;
    Color color;
  }

  @Entity static class Left { @OneToOne Right right; }

  /**
   * Right points back to Left and has two Address fields, to exercise both cycle handling and
   * repeated-type handling.
   */
  @Entity static class Right { @OneToOne Left left; Address home; Address work; }

  @Entity @Table(schema = "sales") static class Invoice { }

  private static Field field(String name) throws Exception {
    return Person.class.getDeclaredField(name);
  }

  @Test
  void entityReflection() throws Exception {
    assertTrue(EntityReflection.isEntity(Person.class));
    assertFalse(EntityReflection.isEntity(String.class));
    assertEquals("people", EntityReflection.getTableName(Person.class));
    assertEquals(Base.class, EntityReflection.getInheritanceRoot(Person.class));
    // The id type comes back as a simple name and is found on the @Id field declared in the
    // superclass.
    assertEquals("Long", EntityReflection.getIdTypeName(Person.class));
    assertEquals("full_name", EntityReflection.getColumnName(field("name")));
    assertEquals(80, EntityReflection.getColumnLength(field("name")));
    assertEquals(field("code"), EntityReflection.getTaggedField(Person.class));
    assertTrue(EntityReflection.hasCascadeAll(field("address")));
    assertEquals(List.of(field("address")), EntityReflection.getPersistentFields(Person.class));
    assertArrayEquals(new Class<?>[] {Address.class, String.class}, EntityReflection.getRelatedClasses(field("related")));
    // Only Address is expected, although String is also listed in the TypeSet.
    assertEquals(List.of(Address.class), EntityReflection.getRelatedTypes(Person.class));
    assertEquals(field("related"), EntityReflection.findFieldByTarget(Person.class, String.class));
    assertTrue(EntityReflection.hasFieldOfType(Person.class, Integer.class));
    assertEquals(List.of(field("color")), EntityReflection.getEnumFields(Person.class));
    // Person becomes "person", and decapitalize lowers the leading run of capitals, turning
    // "URLParser" into "urlParser".
    assertEquals("person", EntityReflection.getSnakeCaseClassName(Person.class));
    assertEquals("urlParser", EntityReflection.decapitalize("URLParser"));
  }

  @Test
  void columnLengthFromFieldOptionsIsMaxLength() throws Exception {
    assertEquals(20, EntityReflection.getColumnLength(field("code")));
  }

  /** A one-to-one cycle is followed once; a second field of an already listed type is skipped. */
  @Test
  void persistentFieldsStopAtCyclesAndRepeatedTypes() throws Exception {
    // From Left the walk reaches Right, follows left back once, then takes home; work is skipped
    // because Address is already listed.
    assertEquals(List.of(Left.class.getDeclaredField("right"), Right.class.getDeclaredField("left"),
        Right.class.getDeclaredField("home")), EntityReflection.getPersistentFields(Left.class));
  }

  @Test
  void tableWithoutNameFallsBackToClassName() {
    assertEquals("Invoice", EntityReflection.getTableName(Invoice.class));
  }
}
