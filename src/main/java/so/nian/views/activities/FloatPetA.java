/*
 * Shows the float pet list screen: it injects a FloatPetListPresenter through the Dagger activity
 * component, sets up the host layout with its title, and places a new FloatPetF in it, which
 * reaches the presenter through the getter.
 */
package so.nian.views.activities;

import android.os.Bundle;

import javax.inject.Inject;

import so.nian.android.R;
import so.nian.android.main.HostA;
import so.nian.inject.activity.ActivityModule;
import so.nian.inject.activity.DaggerActivityComponent;
import so.nian.inject.application.ApplicationComponent;
import so.nian.mvp.presenters.FloatPetListPresenter;
import so.nian.views.fragments.FloatPetF;

/**
 * Hosts FloatPetF, the grid of float pets; the fragment loads through this screen's injected
 * presenter.
 */
public class FloatPetA extends HostA {

    @Inject
    FloatPetListPresenter floatPetListPresenter;

    @Override
    protected void setupActivityComponent(ApplicationComponent appComponent) {
        // Injection fills floatPetListPresenter, so the field is null until this has run and the
        // getter returns whatever was injected.
        DaggerActivityComponent.builder()
                .applicationComponent(appComponent)
                .activityModule(new ActivityModule(this))
                .build()
                .inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHost(R.layout.hostfragment, "浮游生物");
        // A new fragment is shown on every onCreate, including one after a restart with saved
        // state.
        showFragment(FloatPetF.newInstance());
    }

    public FloatPetListPresenter getFloatPetListPresenter() {
        return floatPetListPresenter;
    }
}
