// Stand-in for the Realm database (io.realm, not served): a small object store that keeps the
// stored objects in memory for the life of this instance (BBSApp keeps one for the process).
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {

  private static RealmConfiguration sDefaultConfiguration;

  private final Map<Class<?>, List<RealmObject>> mTables = new HashMap<>();

  /**
   * Each call gives a new, empty store. In Realm, instances share one database, so objects stored
   * through one instance are seen through another.
   */
  public static Realm getInstance(Context context) {
    return new Realm();
  }

  public static void setDefaultConfiguration(RealmConfiguration configuration) {
    sDefaultConfiguration = configuration;
  }

  /**
   * No transaction is kept here. Realm throws when objects are changed outside beginTransaction
   * and commitTransaction.
   */
  public void beginTransaction() {
  }

  public void commitTransaction() {
  }

  /** A new stored object, which the caller then fills. */
  public <E extends RealmObject> E createObject(Class<E> clazz) {
    try {
      E object = clazz.newInstance();
      table(clazz).add(object);
      return object;
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(clazz.getName(), e);
    }
  }

  /** Stores the object, unless this very object is stored already. */
  public <E extends RealmObject> E copyToRealm(E object) {
    List<RealmObject> table = table(object.getClass());
    for (RealmObject stored : table) {
      if (stored == object) {
        return object;
      }
    }
    table.add(object);
    return object;
  }

  /** Stores the object in place of the one with the same primary key, if any. */
  public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
    List<RealmObject> table = table(object.getClass());
    Object key = primaryKey(object);
    for (int i = 0; i < table.size(); i++) {
      if (Objects.equals(primaryKey(table.get(i)), key)) {
        table.set(i, object);
        return object;
      }
    }
    table.add(object);
    return object;
  }

  @SuppressWarnings("unchecked")
  public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
    return new RealmResults<>((List<E>) (List<?>) table(clazz));
  }

  public void remove(RealmObject object) {
    table(object.getClass()).remove(object);
  }

  public void clear(Class<? extends RealmObject> clazz) {
    table(clazz).clear();
  }

  private List<RealmObject> table(Class<?> clazz) {
    List<RealmObject> table = mTables.get(clazz);
    if (table == null) {
      table = new ArrayList<>();
      mTables.put(clazz, table);
    }
    return table;
  }

  private static Object primaryKey(RealmObject object) {
    try {
      for (Field field : object.getClass().getDeclaredFields()) {
        if (field.isAnnotationPresent(PrimaryKey.class)) {
          field.setAccessible(true);
          return field.get(object);
        }
      }
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey");
  }
}
