/*
 * Concrete base activity for screens that need no component setup.
 */
package so.nian.android.mvp.views.activities

import so.nian.inject.application.ApplicationComponent

open class BaseImplActivity : BaseActivity() {
    override fun setupActivityComponent(appComponent: ApplicationComponent) {

    }
}
