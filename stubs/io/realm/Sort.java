// Stand-in for the Realm database (not served by any registry here): sort order for
// RealmResults.sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
