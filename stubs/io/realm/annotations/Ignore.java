// Stand-in for the Realm database (not served by any registry here): a field marked with it is
// neither stored nor filled in on objects read back (it keeps its Java default there).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
