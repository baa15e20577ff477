/*
 * Keeps two parallel lists, names and their bound classes, where entry i of one pairs with entry i
 * of the other. put appends to both lists, and merge appends another binding set only when its
 * lists have equal length, which keeps the pairing intact; the setters swap in a list without that
 * check.
 */
package io.github.melrolor.bean.mapping.type;

import java.util.ArrayList;
import java.util.List;

public class TypeBindings {


  private List<String> names = new ArrayList<String>();

  private List<Class<Object>> values = new ArrayList();

  public TypeBindings() {
  }

  public static TypeBindings empty() {
    return new TypeBindings();
  }

  public Class put(String key, Class<Object> value) {
    names.add(key);
    values.add(value);
    return value;
  }

  public void merge(TypeBindings typeBindings) {
    List<String> newNames = typeBindings.getNames();
    List<Class<Object>> newValues = typeBindings.getValues();
    if (newNames.size() != newValues.size()) {
      return;
    }
    names.addAll(newNames);
    values.addAll(newValues);
  }

  /**
   * Gives null when nothing is bound, otherwise the earliest value put.
   */
  public Class<Object> firstValue() {
    if (getValues().isEmpty()) {
      return null;
    }
    return getValues().get(0);
  }

  public void setNames(List<String> names) {
    this.names = names;
  }


  public List<String> getNames() {
    return names;
  }

  public List<Class<Object>> getValues() {
    return values;
  }

  public void setValues(List<Class<Object>> values) {
    this.values = values;
  }
}
