/*
 * Base activity that builds the dependency component, reads the stored uid and shell, and keeps
 * the night-mode theme matched to the user's stored preference. On each resume it maps the current
 * configuration to dayNightMode and recreates the activity when the theme disagrees with the
 * preference, while changeNightMode flips the preference and recreates. It also reports resume and
 * pause to the analytics agent, forces icons to show in overflow menus, and offers toasts for
 * network and server errors.
 */
package so.nian.android.mvp.views.activities

import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.view.Menu
import android.view.View
import android.widget.Toast

import com.umeng.analytics.MobclickAgent

import java.lang.reflect.Method

import so.nian.android.R
import so.nian.inject.application.AppContext
import so.nian.inject.application.ApplicationComponent
import so.nian.model.local.SPrefsApi

abstract class BaseActivity : AppCompatActivity() {
    abstract protected fun setupActivityComponent(appComponent: ApplicationComponent)
    lateinit var uid: String
    lateinit var shell: String
    var dayNightMode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super<AppCompatActivity>.onCreate(savedInstanceState)
        // Runs before uid and shell are read, so subclasses set up injection first; uid and shell
        // throw if used before onCreate.
        setupActivityComponent(AppContext.get(this).appComponent)
        uid = SPrefsApi.getUID(this)
        shell = SPrefsApi.getShell(this)
    }

    override fun onResume() {
        super<AppCompatActivity>.onResume()
        MobclickAgent.onResume(this)
        // Maps to 1 for day, 2 for night, and 0 when neither flag is set.
        var nightMode =  resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if(nightMode == Configuration.UI_MODE_NIGHT_NO){
            dayNightMode = 1
        } else if (nightMode == Configuration.UI_MODE_NIGHT_YES){
            dayNightMode = 2
        } else {
            dayNightMode = 0
        }
        // After recreate, onResume runs again with a configuration that now matches the
        // preference, so no second recreate follows.
        if (SPrefsApi.getUserNightMode(this)) {
            if (dayNightMode == 1 || dayNightMode == 0) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                recreate()
            }
        } else {
            if (dayNightMode == 2 || dayNightMode == 0) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                recreate()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {

    }

    override fun onPause() {
        super<AppCompatActivity>.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super<AppCompatActivity>.onDestroy()
    }

    override fun onPrepareOptionsPanel(view: View?, menu: Menu?): Boolean {
        if (menu != null) {
            // Only the support MenuBuilder has this hidden method; reflection failures are
            // ignored, leaving the menu without icons.
            if (menu.javaClass.simpleName == "MenuBuilder") {
                try {
                    val m: Method = menu.javaClass.getDeclaredMethod("setOptionalIconsVisible", java.lang.Boolean.TYPE)
                    m.setAccessible(true)
                    m.invoke(menu, true)
                } catch (e: Exception) {

                }

            }
        }

        return super<AppCompatActivity>.onPrepareOptionsPanel(view, menu)
    }

    fun showNetError() {
        Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show()
    }

    fun showServerError() {
        Toast.makeText(this, getString(R.string.servererror), Toast.LENGTH_SHORT).show()
    }

    fun changeNightMode() {
        var mode = SPrefsApi.getUserNightMode(this)
        // mode is read before the toggle, so the theme set below is the opposite of the old value.
        SPrefsApi.setUserNightMode(this, !mode)
        if (mode) {//当前为夜间模式
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            recreate()
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            recreate()
        }
    }
}
