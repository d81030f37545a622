/*
 * Reflection helpers over JPA-annotated classes and this project's own annotations; all methods
 * are static and keep no state. Most lookups walk from the given class up its superclasses. Each
 * walk stops at null or at a class whose simple name is Object, checking declared fields or class
 * annotations at each level. It returns the first match, so a subclass wins over its ancestors.
 * collectFields builds on isEntity and isOneToOne to gather entity-typed fields, recursing into
 * one-to-one targets. The other helpers map type names, read column and table names, and
 * lower-case leading capitals of names.
 */
package com.sybetia.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.springframework.util.ReflectionUtils;

import com.sybetia.annotations.FieldOptions;
import com.sybetia.annotations.FieldType;
import com.sybetia.annotations.Marker;
import com.sybetia.annotations.TypeSet;

/**
 * Extending Spring's ReflectionUtils makes its static helpers callable through this class name as
 * well.
 */
public class EntityReflection extends ReflectionUtils {
    
    /**
     * Returns true at the first constructor that takes no parameters, and false for an empty
     * array.
     */
    public static boolean hasNoArgConstructor(Constructor<?>[] constructors) {
        for (Constructor constructor : constructors) {
            if (constructor.getParameterTypes().length == 0) return true;
        }
        return false;
    }
       
    public static Constructor<?> findSimplestConstructor(Constructor<?>[] constructors) {
        // Only a strictly smaller count replaces the choice, so ties keep the earliest
        // constructor. A constructor needs fewer than 99 parameters to be picked, and an empty
        // array gives null.
        int minParamCount = 99;
        int idx = -1;
        for (int i=0; i<constructors.length; i++) {
            if (constructors[i].getParameterTypes().length < minParamCount) {
                minParamCount = constructors[i].getParameterTypes().length;
                idx = i;
            }
        }       
        return (idx != -1) ? constructors[idx] : null;
    }
       
    public static String toImplementationName(String interfaceOrAbstract) {
        // Only the exact simple names List and Map are mapped; any other name gives null,
        // including one that is already a concrete type.
        if (interfaceOrAbstract.equals("List")) return "ArrayList";
        if (interfaceOrAbstract.equals("Map")) return "HashMap";
        return null;
    }

    public static String toQualifiedImplementationName(String typeName) {
        // Completes the short names produced by toImplementationName to their java.util class
        // names, and gives null for anything else.
        if (typeName.equals("ArrayList")) return "java.util.ArrayList";
        if (typeName.equals("HashMap")) return "java.util.HashMap";
        return null;        
    }
    
    public static String getIdTypeName(Class<?> entClass) {
        // Returns the simple type name of the first @Id field found, checking subclass fields
        // first; a Long id gives "Long", and no @Id anywhere gives null.
        while ((entClass != null) && (! entClass.getSimpleName().equals("Object"))) {
            Field[] fields = entClass.getDeclaredFields();
            for (int j=0; j<fields.length; j++) {
                Id idMark = fields[j].getAnnotation(Id.class);
                if (idMark != null) return fields[j].getType().getSimpleName();
            }           
            entClass = entClass.getSuperclass();
        }
        return null;
    }
    
    public static String getColumnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        if (column != null) {
            if (column.name() == null) return null;
            // An empty name is reported as null, the same as a field without @Column, so callers
            // handle a single case.
            if (column.name().length() == 0) return null;
            return column.name();
        }
        return null;
    }
    
    public static int getColumnLength(Field field) {
        Column column = field.getAnnotation(Column.class);
        if (column != null) {
           // @Column wins whenever present. @FieldOptions maxLength is used only without @Column,
           // and -1 means neither annotation is present.
           return column.length();
        } else {
           FieldOptions options = field.getAnnotation(FieldOptions.class);
           if (options != null) {
              return options.maxLength();
           }
        } 
        return -1;
    }

    
    public static Field getIdField(Class<?> entClass) {
        // Same walk as getIdTypeName but returns the Field itself, so its value can be read or set
        // reflectively.
        while ((entClass != null) && (! entClass.getSimpleName().equals("Object"))) {
            Field[] fields = entClass.getDeclaredFields();
            for (int j=0; j<fields.length; j++) {
                Id idMark = fields[j].getAnnotation(Id.class);
                if (idMark != null) return fields[j];
            }           
            entClass = entClass.getSuperclass();
        }
        return null;
    }
    
    public static Field getTaggedField(Class<?> entClass) {
        // Returns the first field carrying @Marker, with subclass fields checked before inherited
        // ones.
        while ((entClass != null) && (! entClass.getSimpleName().equals("Object"))) {
            Field[] fields = entClass.getDeclaredFields();
            for (int j=0; j<fields.length; j++) {
                Marker tag = fields[j].getAnnotation(Marker.class);
                if (tag != null) return fields[j];
            }           
            entClass = entClass.getSuperclass();
        }
        return null;
    }
    
    public static String toJavaType(String typeName) {
        // Integer maps to int; any other name is only lower-cased, so Long becomes long and String
        // becomes string.
        if (typeName.equals("Integer")) return "int";
        return typeName.toLowerCase();              
    }
        
    public static boolean isEntity(Class<?> entClass) {
        // @Entity is checked on every class in the chain, so a subclass of an entity counts as one
        // even when it is not annotated itself.
        while ((entClass != null) && (! entClass.getSimpleName().equals("Object"))) {
            Entity entMark = entClass.getAnnotation(Entity.class);
            if (entMark != null) return true;
            entClass = entClass.getSuperclass();
        }
        return false;
    }

    public static boolean hasCascadeAll(Field field) {
        // Only @OneToOne is consulted; cascade settings on the other relationship annotations
        // never make this true.
        OneToOne otoMark = field.getAnnotation(OneToOne.class);
        if (otoMark != null) {
            CascadeType[] cascadeOptions = otoMark.cascade();
            if (cascadeOptions != null) {
                for (CascadeType option : cascadeOptions) {
                    if (option == CascadeType.ALL) return true;
                }                
            }
        }
        return false;
    }

    public static boolean hasCascadePersist(Field field) {
        // Matches PERSIST by itself, so a @OneToOne whose cascade lists only ALL gives false here;
        // callers wanting either must also call hasCascadeAll.
        OneToOne otoMark = field.getAnnotation(OneToOne.class);
        if (otoMark != null) {
            CascadeType[] cascadeOptions = otoMark.cascade();
            if (cascadeOptions != null) {
                for (CascadeType option : cascadeOptions) {
                    if (option == CascadeType.PERSIST) return true;
                }                
            }
        }
        return false;
    }

    public static boolean isManyToOne(Field field) {
        return (field.getAnnotation(ManyToOne.class) != null);
    }

    public static boolean isManyToMany(Field field) {
        return (field.getAnnotation(ManyToMany.class) != null);
    }

    public static boolean isOneToOne(Field field) {
        return (field.getAnnotation(OneToOne.class) != null);
    }

    public static boolean isOneToMany(Field field) {
        return (field.getAnnotation(OneToMany.class) != null);
    }

    public static boolean isTagged(Field field) {
        return (field.getAnnotation(Marker.class) != null);
    }
    
    public static boolean isDateType(Field field) {
        // Only simple names are compared, so any class named Date, such as java.util.Date or
        // java.sql.Date, matches.
        if (field.getType().getSimpleName().equals("Date")) return true;
        return false;
    }
    
    public static boolean isStringType(Field field) {
        if (field.getType().getSimpleName().equals("String")) return true;
        return false;
    }

    public static boolean isBooleanType(Field field) {
        // equalsIgnoreCase lets both primitive boolean and Boolean match; the short, long, float
        // and double checks below work the same way.
        if (field.getType().getSimpleName().equalsIgnoreCase("boolean")) return true;
        return false;
    }

    public static boolean isIntegerType(Field field) {
        // Integer and int need separate checks because the two names differ by more than case.
        if (field.getType().getSimpleName().equals("Integer")) return true;
        if (field.getType().getSimpleName().equals("int")) return true;
        return false;
    }
    
    public static boolean isShortType(Field field) {
        if (field.getType().getSimpleName().equalsIgnoreCase("short")) return true;
        return false;
    }
    
    public static boolean isLongType(Field field) {
        if (field.getType().getSimpleName().equalsIgnoreCase("long")) return true;
        return false;
    }
    
    public static boolean isFloatType(Field field) {
        if (field.getType().getSimpleName().equalsIgnoreCase("float")) return true;
        return false;
    }
    
    public static boolean isDoubleType(Field field) {
        if (field.getType().getSimpleName().equalsIgnoreCase("double")) return true;
        return false;
    }
    
    public static Class<?> getInheritanceRoot(Class<?> entClass) {
        // Returns the nearest class carrying @Inheritance, which may be entClass itself, or null
        // if no class in the chain has it.
        while ((entClass != null) && (! entClass.getSimpleName().equals("Object"))) {
            Inheritance inheritMark = entClass.getAnnotation(Inheritance.class);
            if (inheritMark != null) return entClass;
            entClass = entClass.getSuperclass();
        }
        return null;
    }

    public static List<Field> getEnumFields(Class<?> entClass) {
        List<Field> fields = new ArrayList<Field>();
        while ((entClass != null) && (! entClass.getSimpleName().equals("Object"))) {
            // Fields of enum type are collected from every level, subclass first; no modifier
            // check is made, so static ones are included too.
            for (Field field : entClass.getDeclaredFields()) {
                if (field.getType().isEnum()) fields.add(field);
            }
            entClass = entClass.getSuperclass();
        }            
        return fields;
    }
    
    public static List<Field> getPersistentFields(Class<?> entClass){
        // Persistent here means non-final, entity-typed fields, one per type, including those
        // reached through one-to-one fields.
        return collectFields(entClass, true, true, true);
    }
    
    public static List<Field> collectFields(Class<?> entClass, boolean checkForDuplicates, boolean primaryOnly, boolean deepScan) {
        // Each public call starts with an empty scanning list, so no recursion state survives
        // between calls.
        return collectFields(entClass, checkForDuplicates, primaryOnly, deepScan, new ArrayList<Class<?>>());
    }

    // scanning holds the classes whose fields are being collected further up the one-to-one chain.
    private static List<Field> collectFields(Class<?> entClass, boolean checkForDuplicates, boolean primaryOnly, boolean deepScan, List<Class<?>> scanning) {
        List<Field> allFields = new ArrayList<Field>();
        // The original class is pushed here and popped at the end of the call. Because calls nest,
        // the list always holds exactly the classes on the current recursion path.
        scanning.add(entClass);
        while ((entClass != null) && (! entClass.getSimpleName().equals("Object"))) {
            for (Field field : entClass.getDeclaredFields()) {
                Class fieldType = field.getType();                        
                // Primitives and any type whose canonical name contains "java.lang." are dropped
                // before the entity check.
                if (fieldType.isPrimitive()) continue;
                if (fieldType.getCanonicalName().indexOf("java.lang.") != -1) continue;
                if (primaryOnly) {
                    // With primaryOnly, final fields are left out.
                    if (Modifier.isFinal(field.getModifiers())) continue;
                }
                if (! isEntity(fieldType)) continue;
                if (checkForDuplicates) {
                    // Under duplicate checking the first field of each type wins. Subclass fields
                    // are scanned first, so a subclass field beats an inherited field of the same
                    // type.
                    if (allFields.stream().anyMatch(f -> f.getType() == field.getType())) continue;
                }
                allFields.add(field);
                // With deepScan, a one-to-one target's fields are appended right after the field
                // that points to it, recursing to any depth but not back into a class still being
                // scanned.
                if (deepScan) {
                    // This guard stops cycles. For example, if A has a one-to-one field to B and B
                    // one to A, scanning A recurses into B. B's field back to A is still listed,
                    // but A is on the path, so there is no second descent.
                    if (isOneToOne(field) && !scanning.contains(field.getType())) {
                        List<Field> subfields = collectFields(field.getType(), checkForDuplicates, primaryOnly, deepScan, scanning);
                        for (Field otoField : subfields) {
                           if (checkForDuplicates) {
                               // Fields from the one-to-one target are checked against everything
                               // gathered so far, including fields collected before the recursion.
                               if (allFields.stream().anyMatch(f -> f.getType() == otoField.getType())) continue;
                           }
                           allFields.add(otoField);
                        }
                    }
                }
            }
            entClass = entClass.getSuperclass();
        }            
        scanning.remove(scanning.size() - 1);
        return allFields;
    }
    
    public static String getTableName(Class<?> entClass) {
        // Non-entities give null straight away, so callers can tell them apart from an entity with
        // a default name.
        if (!isEntity(entClass)) return null;        
        String tableName = null;
        Class baseEntityClass = entClass;
        while ((entClass != null) && (! entClass.getSimpleName().equals("Object"))) {
            Table tableMark = entClass.getAnnotation(Table.class);
            if (tableMark != null) {
                // The nearest @Table up the hierarchy supplies the name. Without one, or when its
                // name is left empty, the simple name of the class passed in is used, not a
                // superclass's.
                tableName = tableMark.name();
                break;
            }
            entClass = entClass.getSuperclass();
        }
        // For example, a class Customer whose superclass has @Table with an empty name gets
        // "Customer".
        if (tableName == null || tableName.length() == 0) tableName = baseEntityClass.getSimpleName();
        return tableName;
    }
        
    // -------------------------------------------------------------------------
    // Lower-case the leading capitals of a name; the last capital of a
    // leading run that is followed by a lower-case letter is kept.
    // -------------------------------------------------------------------------

    public static String getSnakeCaseClassName(Class<?> clazz) { return decapitalize(clazz.getSimpleName()); }
    public static String getSnakeCaseFieldName(Field field) { return decapitalize(field.getName()); }
   
    public static String decapitalize(String input) {
        // For example, URLParser gives urlParser: u, r and l are lowered, and P is kept because
        // the next letter is lower-case. ABC gives abc, Customer gives customer, and an empty
        // string gives "".
        StringBuffer buf = new StringBuffer();
        int copied = 0;
        for (int j=0; j<input.length(); j++) {
            if (Character.isUpperCase(input.charAt(j))) {
                if (j > 0) {
                    if (j+1 < input.length()) {
                        // A capital followed by a lower-case letter starts the next word, so it is
                        // copied unchanged and the run ends.
                        if (! Character.isUpperCase(input.charAt(j+1))) {
                            buf.append(input.charAt(j));
                            copied++;
                            break;
                        }
                    }
                }
                buf.append(Character.toLowerCase(input.charAt(j)));
                copied++;
            } else {
                // The first character that is not upper-case ends the run, so a name starting in
                // lower case is returned as is.
                break;
            }
        }
        // copied counts the characters already copied; the rest is appended unchanged.
        if (copied < input.length()) {
            buf.append(input.substring(copied));
        }
        return buf.toString();
    }
        
    // -------------------------------------------------------------------------
    // Reflection Utility Methods
    // -------------------------------------------------------------------------

    public static boolean hasFieldOfType(Class<?> testClass, Class<?> fieldType) {
        // @FieldType replaces the declared type for this test. Classes are compared by identity,
        // so a subclass or superclass of fieldType does not match.
        while ((testClass != null) && (! testClass.getSimpleName().equals("Object"))) {
            for (Field field : testClass.getDeclaredFields()) {
                Class candidateType = field.getType();
                FieldType fieldTypeMarker = field.getAnnotation(FieldType.class);
                if (fieldTypeMarker != null) {
                    candidateType = fieldTypeMarker.type();
                }
                if (candidateType == fieldType) return true;
            }
            testClass = testClass.getSuperclass();
        }
        return false;
    }
    
    public static Field findFieldByTarget(Class<?> testClass, Class<?> fieldType) {
        // Returns the first field whose @TypeSet lists fieldType exactly; fields without @TypeSet
        // are never returned.
        while ((testClass != null) && (! testClass.getSimpleName().equals("Object"))) {
            for (Field field : testClass.getDeclaredFields()) {
                TypeSet typeMarker = field.getAnnotation(TypeSet.class);
                if (typeMarker != null) {
                    Class[] types = typeMarker.types();
                    for (Class relatedType : types) {
                        if (relatedType == fieldType) return field;
                    }
                }
            }
            testClass = testClass.getSuperclass();
        }
        return null;       
    }
    
    public static List<Class<?>> getRelatedTypes(Class<?> testClass) {
        List<Class<?>> types = new ArrayList<Class<?>>();
        while ((testClass != null) && (! testClass.getSimpleName().equals("Object"))) {
            for (Field field : testClass.getDeclaredFields()) {
                TypeSet typeSet = field.getAnnotation(TypeSet.class);
                if (typeSet != null) {
                    Class[] classes = typeSet.types();
                    for (Class clazz : classes) {
                        // Classes that are not entities are skipped. The first abstract entity in
                        // a set adds that set's defaultType and stops reading the set, so classes
                        // after it are dropped while those before it stay. The same class can
                        // appear more than once across fields.
                        if (isEntity(clazz)) {
                            if (Modifier.isAbstract(clazz.getModifiers())) {
                                types.add(typeSet.defaultType());
                                break;
                            } else {
                                types.add(clazz);
                            }
                        }
                    }
                }
            }
            testClass = testClass.getSuperclass();
        }
        return types;
    }

    public static Class<?>[] getRelatedClasses(Field field) {
        TypeSet typeMarker = field.getAnnotation(TypeSet.class);
        // Null means the field has no @TypeSet, which is different from a @TypeSet with an empty
        // types array.
        if (typeMarker == null) return null;
        return typeMarker.types();
    }

}
