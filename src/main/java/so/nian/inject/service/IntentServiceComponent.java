/*
 * Dagger component under IntentServiceScope that draws its Repository from ApplicationComponent
 * and fills the injectable members of a StepPostIntentService.
 */
package so.nian.inject.service;

import dagger.Component;

import so.nian.inject.application.ApplicationComponent;
import so.nian.service.StepPostIntentService;

@IntentServiceScope
@Component(dependencies = ApplicationComponent.class,modules = IntentServiceModule.class)
public interface IntentServiceComponent {
    StepPostIntentService inject(StepPostIntentService stepPostIntentService);
}
