/*
 * Shows the photos of a fine as swipeable pages, one per URL passed in the starting intent. Each
 * page is a FinesPhotoFragment built from that URL. The toolbar's home button acts as back.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import aol.mail.login.app.R
import ru.pelraro.ui.BaseMailActivity

class FinesPhotoActivity : BaseMailActivity() {
    private lateinit var urls: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fines_photo_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Must be set before the adapter below is attached, since the adapter's count and pages
        // both read urls.
        urls = intent.getStringArrayExtra(LOADED_URLS_EXTRA)
        val finesViewPager = findViewById<ViewPager>(R.id.finesViewPager)
        finesViewPager.adapter = PhotoPagerAdapter(supportFragmentManager)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Inner class so it reads the activity's urls. FragmentPagerAdapter calls getItem only when no
     * fragment exists yet for a position. With three URLs, getCount is 3 and positions 0 to 2 map
     * to urls[0] to urls[2].
     */
    private inner class PhotoPagerAdapter(fm: FragmentManager) :
            FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment = getPhotoFragment(position)

        fun getPhotoFragment(position: Int): FinesPhotoFragment {
            return FinesPhotoFragment.newInstance(urls[position])
        }

        override fun getCount() = urls.size
    }

    companion object {
        const val LOADED_URLS_EXTRA = "loaded_urls_extra"
    }
}
