/*
 * Hosts a UsersF fragment and passes it the title and dream strings from the launching intent; the
 * title extra also chooses the app-bar label.
 */
package so.nian.android.mvp.views.activities

import android.os.Bundle
import android.view.MenuItem

import so.nian.android.R
import so.nian.android.ext.enableSwipeBack
import so.nian.android.mvp.views.fragments.UsersF
import so.nian.util.AppBarUtil

class UsersListA : BaseImplActivity() {

    private var title: String = ""
    var dream: String = ""
        get() = intent.getStringExtra(INTENT_EXTRA_KEY_DREAM)

    fun setTitle(title: String) {
        this.title = title
    }

    fun getTitle_2(): String = intent.getStringExtra(INTENT_EXTRA_KEY_TITLE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.userslista)
        this.enableSwipeBack()
        // Only the two listed title values set an app-bar label; any other title skips initAppBar
        // here.
        when (getTitle_2()) {
            "记本赞" -> AppBarUtil.initAppBar(this, "赞")
            "记本关注" -> AppBarUtil.initAppBar(this, "关注该记本的人")
        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // replace installs a new fragment in the container on every onCreate.
        fragmentTransaction.replace(R.id.fragments, UsersF.newInstance(getTitle_2(), dream))
        fragmentTransaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * These keys name the intent extras read above, so the launching intent has to use them.
         */
        val INTENT_EXTRA_KEY_TITLE = "title"
        val INTENT_EXTRA_KEY_DREAM = "dream"
    }
}
