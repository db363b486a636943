// Stand-in for Realm's io.realm.RealmObject (not served): the base of the stored classes.
package io.realm;

/**
 * Empty here, unlike Realm's class, which has methods such as isValid.
 */
public abstract class RealmObject {
}
