/*
 * Scope annotation; bindings marked with it are kept once per ActivityComponent instance.
 */
package so.nian.inject.activity;

import javax.inject.Scope;

@Scope
public @interface ActivityScope {
}
