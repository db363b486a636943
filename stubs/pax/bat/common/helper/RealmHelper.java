// Stand-in for pax.bat.common.helper.RealmHelper (the maker's common library, not served):
// lookups and deletes on the io.realm replacement in stubs/.
package pax.bat.common.helper;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.lang.reflect.Field;

public class RealmHelper {

  private final Realm mRealm;

  public RealmHelper(Realm realm) {
    mRealm = realm;
  }

  /** The first stored object whose field equals value, or null. */
  public <E extends RealmObject> E get(Class<E> clazz, String field, String value) {
    try {
      Field f = clazz.getDeclaredField(field);
      f.setAccessible(true);
      for (E object : mRealm.allObjects(clazz)) {
        if (value != null && value.equals(String.valueOf(f.get(object)))) {
          return object;
        }
      }
      return null;
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(field, e);
    }
  }

  public <E extends RealmObject> RealmResults<E> getAll(Class<E> clazz) {
    return mRealm.allObjects(clazz);
  }

  public <E extends RealmObject> void delete(Class<E> clazz, String field, String value) {
    E object = get(clazz, field, value);
    mRealm.beginTransaction();
    if (object != null) {
      mRealm.remove(object);
    }
    mRealm.commitTransaction();
  }

  public <E extends RealmObject> void deleteAll(Class<E> clazz) {
    mRealm.beginTransaction();
    mRealm.clear(clazz);
    mRealm.commitTransaction();
  }
}
