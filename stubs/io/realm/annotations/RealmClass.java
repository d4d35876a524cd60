// Stand-in for the Realm database (not served by any registry here): marks a stored model class.
// The in-memory stand-in stores any class passed to it, so this is a marker only.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmClass {
}
