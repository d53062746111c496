/*
 * Pages an emoji picker with one EmojiListF per product, passing only the page index in the
 * "position" argument. Tab views load a thumbnail from the product code at that index. getCode
 * supplies that code for titles and tabs and falls back to an empty string when the list or
 * element is null. A null product list still yields one page with an empty code.
 */
package so.nian.android.mvp.views.adapters

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide

import java.util.ArrayList

import so.nian.android.R
import so.nian.android.ext.getEmojiThumb
import so.nian.android.model.Product
import so.nian.android.mvp.views.fragments.EmojiListF

class EmojiViewPageAdapter(val activity: Context, val products: ArrayList<Product>?, var fm: FragmentManager):
        FragmentPagerAdapter(fm){

    override fun getItem(num: Int): Fragment {
        val fragment = EmojiListF()
        val bundle = Bundle()
        // The fragment receives only its index and must resolve the product itself;
        // FragmentPagerAdapter reuses fragments it has already created for a position.
        bundle.putInt("position",num)
        fragment.arguments = bundle
        return fragment
    }

    override fun getCount(): Int {
        // A null list gives one page; an empty list gives zero.
        return if (products == null ) 1 else products.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return getCode(position)
    }

    fun getTabView(position: Int): View {
        // Inflated without a parent so the caller can attach the view itself, for example as a
        // tab's custom view.
        val tab = LayoutInflater.from(activity).inflate(R.layout.tabbar_view,null)
        val tabImage = tab.findViewById<ImageView>(R.id.tabImage)
        Glide.with(activity).load(activity.getEmojiThumb(getCode(position))).into(tabImage)
        // Only the first tab starts selected, matching a pager that opens on page 0.
        if (position == 0) {
            tab.isSelected = true
        }
        return tab
    }

    fun getCode(position: Int): String {
        var code = ""
        if (products != null){
            // The position must be below products.size; a null element yields an empty code.
            val cur:Product? = products[position]
            code = cur?.code ?: ""
        }
        return code
    }

    /**
     * Only delegates to the superclass.
     */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
    }
}
