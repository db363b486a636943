// Stand-in for Realm's io.realm.RealmResults (not served): a snapshot list of stored objects.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This is a fixed copy that accepts add, unlike Realm's live results, which refuse add.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

  RealmResults(Collection<E> objects) {
    super(objects);
  }
}
