/*
 * Dagger scope: a binding marked with it is created once per IntentServiceComponent instance.
 */
package so.nian.inject.service;

import javax.inject.Scope;

@Scope
public @interface IntentServiceScope {
}
