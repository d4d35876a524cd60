// Stand-in for the Realm database (not served by any registry here): base class of stored model
// classes. Objects are plain Java objects; the store keeps copies of them (see Realm).
package io.realm;

public abstract class RealmObject {
}
