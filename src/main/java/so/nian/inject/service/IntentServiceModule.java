/*
 * Dagger module that holds the BaseIntentService passed to its constructor and provides that same
 * instance, under IntentServiceScope, to its component.
 */
package so.nian.inject.service;

import dagger.Module;
import dagger.Provides;

import so.nian.service.BaseIntentService;

@Module
public class IntentServiceModule {

    private final BaseIntentService intentSerivce;

    public IntentServiceModule(BaseIntentService intentSerivce) {
        this.intentSerivce = intentSerivce;
    }

    @Provides
    @IntentServiceScope
    BaseIntentService baseIntentService(){
        return intentSerivce;
    }
}
