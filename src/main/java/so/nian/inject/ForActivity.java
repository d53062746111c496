/*
 * Runtime-retained qualifier without members that keeps a binding key apart from unqualified ones.
 */
package so.nian.inject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Retention(RetentionPolicy.RUNTIME)
@Qualifier public @interface ForActivity {
}
