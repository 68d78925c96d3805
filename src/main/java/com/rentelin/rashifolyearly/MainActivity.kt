/*
 * Shows a paged list of articles fetched as JSON over Volley, plus a banner ad and an interstitial
 * ad shown every few returns to the screen. fetchData replaces the list with page currentPage, and
 * loadMoreData appends the next page when scrolling reaches the last row. Both read current_page
 * and last_page from each answer into currentPage and totalPage, which the scroll listener uses to
 * decide whether another page exists. mLoading blocks overlapping page requests, and onRefresh
 * resets paging to page 1. onPause saves the scroll position, and onResume restores it and counts
 * toward the interstitial.
 */
package com.rentelin.rashifolyearly

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.rentelin.rashifolyearly.adapters.AllArticlesAdapter
import com.rentelin.rashifolyearly.models.ArticleModel
import com.rentelin.rashifolyearly.utils.ConnectionCheck
import com.rentelin.rashifolyearly.utils.Constants
import com.rentelin.rashifolyearly.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.gson.Gson
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {

    private var mContext: Context? = null
    // Assigned in fetchData and dismissed only in that request's callbacks, so it is always set
    // before being used.
    private lateinit var pDialog: Dialog
    private lateinit var mAdView : AdView
    lateinit var mInterstitialAd: InterstitialAd
    // True for two seconds after the first back press, so a second press in that window exits.
    private var mPressedOnce = false
    // First fully visible row, saved in onPause and consumed once in onResume.
    private var currentVisiblePosition: Long = 0
    private var wasPaused: Boolean = false
    // Stays true while a page request is pending, and also after the last page has been reached.
    private var mLoading = false
    // The adapter gets this same list instance, so appends from loadMoreData show up after
    // notifyDataSetChanged without a new adapter.
    private val articleList = arrayListOf<ArticleModel>()

    // Page numbers start at 1 and are overwritten from each answer's current_page and last_page.
    var currentPage = 1
    var totalPage = 1

    override fun onBackPressed() {
        if(mPressedOnce){
            finish()
            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out)
            // Runs half a second after finish(), ending every activity of the task and then the
            // process.
            Handler().postDelayed({
                finishAffinity()
                System.exit(0)
            }, 500)
            return
        }

        mPressedOnce = true
        Toasty.warning(this, "Press BACK again to exit").show()

        // Clears the flag after 2000 ms, so a later press starts the two-press sequence again.
        Handler().postDelayed({
            mPressedOnce = false
        }, 2000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mContext = baseContext

        setSupportActionBar(toolbar)

        toolbar_title.setText(Constants.APP_NAME)

        // Hide the default title and the Up button
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(false);

        // INITIALIZE ADMOB SDK
        MobileAds.initialize(this, Constants.ADMOB_APP_ID)

        // ADMOB
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // ADD INTERESTITIAL ADS
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = Constants.ADMOB_INTERESTITIAL_ID

        mInterstitialAd.loadAd(AdRequest.Builder().build())

        // RELOAD INTERESTITIAL AD AFTER IT IS CLOSED
        mInterstitialAd.adListener = object: AdListener() {
            override fun onAdClosed() {
                // Loads a fresh ad as soon as one is closed, so the isLoaded check in
                // showInterestitialAds can pass next time.
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }

        // When offline nothing is requested and the list stays empty; a swipe refresh later calls
        // fetchData without this check.
        if (ConnectionCheck(this).isNetworkAvailable()) {
            // FETCH DATA
            fetchData()

        } else {
            Toasty.error(this, "No internet connection available").show()

        }


        val layoutManager = LinearLayoutManager(this)

        rv_all_articles.layoutManager = layoutManager

        rv_all_articles.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                // Fires once the last item is visible, e.g. with 10 items, when position 9 shows.
                // onScrolled runs on every scroll step, so mLoading blocks repeat requests; it is
                // cleared once loadMoreData has an answer, and by a refresh.
                if(!mLoading && lastVisibleItem == totalItemCount - 1) {
                    mLoading = true

                    // Example: with totalPage 3 and currentPage 3 only the log runs, and mLoading
                    // stays true, so no further requests fire until onRefresh clears it.
                    if(currentPage < totalPage){
                        // Incremented before the request; both failure paths in loadMoreData
                        // decrement it again.
                        currentPage += 1

                        loadMoreData()
                    } else {
                        Log.d("PAGINATE", "ALL Data Loaded")
                    }
                }
            }
        })

        // SWIPE TO REFRESH
        swipe_container.setOnRefreshListener(this)
        swipe_container.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark)

    }

    override fun onRefresh() {

        // Set here as well so the spinner shows for this refresh; both fetchData callbacks turn it
        // off.
        swipe_container.isRefreshing = true

        // START AGAIN FROM THE FIRST PAGE, PAGING INCLUDED
        currentPage = 1
        // Needed because reaching the last page leaves mLoading true, which would block paging
        // after the refresh.
        mLoading = false

        fetchData()
    }

    override fun onPause() {
        super.onPause()

        wasPaused = true

        // This cast relies on the LinearLayoutManager set in onCreate.
        val layoutManager = rv_all_articles.layoutManager as LinearLayoutManager
        currentVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition().toLong()
    }

    override fun onResume() {
        super.onResume()

        // wasPaused is false on the first resume after onCreate, so only returns after a pause,
        // such as coming back from DetailsActivity, count toward the interstitial.
        if (wasPaused) {
            val layoutManager = rv_all_articles.layoutManager as LinearLayoutManager
            layoutManager.scrollToPosition(currentVisiblePosition.toInt())
            currentVisiblePosition = 0
            wasPaused = false

            // CHECK INTERESTITIAL ADS TO DISPLAY
            showInterestitialAds()

        }
    }

    /// HANDLE CLICK EVENT ON LIST ITEM
    internal fun listItemClick(item: ArticleModel){

        Log.d("ITEM CLICK", "ID: ${item.id}")

        // OPEN DETAILS ACTIVITY
        val intent = Intent(this, DetailsActivity::class.java)
        // This putExtra overload compiles only if ArticleModel is Parcelable or Serializable.
        intent.putExtra("selectedArticle", item)
        startActivity(intent)
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out)
    }

    // The counter lives in Constants, not in this activity. For example, with a threshold of 3,
    // the first two qualifying resumes only count, and the third resets the counter to 0 and tries
    // to show the ad.
    private fun showInterestitialAds(){
        // SHOW ADS ONCE THE COUNTER REACHES interestitialShowAfter
        Constants.interestitialDelay += 1

        if (Constants.interestitialDelay >= Constants.interestitialShowAfter){
            // SHOW INTERSTITIAL ADS
            Constants.interestitialDelay = 0

            runOnUiThread {
                // SHOW ADS
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                } else {
                    Log.d("ADMOB", "The interstitial wasn't loaded yet.")
                }
            }
        }
    }

    // Replaces the whole list with page currentPage and shows a blocking loader dialog until an
    // answer or error arrives.
    private fun fetchData(){

        // REMOVE PREVIOUS DATA FROM LIST, AND THE ADAPTER THAT SHOWS IT UNTIL THE ANSWER SETS A NEW ONE
        articleList.clear()
        rv_all_articles.adapter = null

        // SHOW PROGRESS DIALOG
        pDialog = Utils.showLoader(this)

        // Instantiate the RequestQueue; it is stopped once its one request is answered.
        val queue = Volley.newRequestQueue(this)
        // The page number is the last query parameter, so Constants.CATEGORY must already contain
        // the query string start.
        val url = Constants.BASE_URL + Constants.CATEGORY + "&page=" + currentPage

        // Request a JSON object response from the provided URL.
        val jsonObjRequest = JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener { response ->
                    Log.d("ALL-REVIEWS", "${response.toString()}")

                    try {

                        // The server's own page numbers replace the local ones. For example,
                        // last_page 5 lets the scroll listener request pages up to 5.
                        currentPage = response.getInt("current_page")
                        totalPage = response.getInt("last_page")

                        Log.d("CP", "${currentPage}")
                        Log.d("TP", "${totalPage}")

                        val jsonData = response.getJSONArray("data")

                        for(i in 0 until jsonData.length()){
                            Log.d("DATA", "${jsonData.get(i).toString()}")

                            // Each array element is turned back into a JSON string and parsed by
                            // Gson into one ArticleModel.
                            val resObj = Gson().fromJson(jsonData.get(i).toString(), ArticleModel::class.java)

                            articleList.add(resObj)
                        }

                        // For an empty page no adapter is set, so the later
                        // adapter?.notifyDataSetChanged in loadMoreData does nothing.
                        if (articleList.size > 0){
                            // VIEW ALL ARTICLES

                            rv_all_articles.adapter = AllArticlesAdapter(articleList, this, {
                                listItem: ArticleModel -> listItemClick(listItem)
                            })

                        } else {
                            // NO DATA AVAILABLE
                            Utils.showAlert(this, "Oops!", "No articles available at this moment...")
                        }

                    } catch (e: Exception){

                        // A missing key or a parse failure lands here; items parsed before the
                        // failure stay in articleList, but no adapter is shown for them.
                        Utils.showAlert(this, "Message", "Something went wrong. Please try again later...")
                    }

                    // Done on both success and failure, so the spinner and dialog never stay up
                    // after an answer.
                    swipe_container.isRefreshing = false

                    pDialog.dismiss()
                    // Each call creates its own queue, which is stopped after its single request
                    // is answered.
                    queue.stop()

                }, Response.ErrorListener { e ->

            e.printStackTrace()
            Log.e("VOLLEY ERROR","Error: ${e.message}")

            Utils.showAlert(this, "Message", "Something went wrong. Please try again later...")

            swipe_container.isRefreshing = false

            pDialog.dismiss()
            queue.stop()
        })

        // Set retry policy for delay and attempts
        jsonObjRequest.retryPolicy = DefaultRetryPolicy(Constants.VOLLEY_REQUEST_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        // Add the request to the RequestQueue.
        queue.add(jsonObjRequest)

    }

    // Appends page currentPage, already advanced by the scroll listener, without a loader dialog;
    // only a snackbar is shown.
    private fun loadMoreData(){

        val snackbar = Snackbar.make(findViewById(android.R.id.content), "Loading... Please Wait", Snackbar.LENGTH_LONG)

        snackbar.show()

        // Instantiate the RequestQueue; it is stopped once its one request is answered.
        val queue = Volley.newRequestQueue(this)
        val url = Constants.BASE_URL + Constants.CATEGORY + "&page=" + currentPage

        // Request a JSON object response from the provided URL.
        val jsonObjRequest = JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener { response ->
                    Log.d("ALL-REVIEWS", "${response.toString()}")

                    try {

                        currentPage = response.getInt("current_page")
                        totalPage = response.getInt("last_page")

                        val jsonData = response.getJSONArray("data")

                        for(i in 0 until jsonData.length()){
                            Log.d("DATA", "${jsonData.get(i).toString()}")

                            val resObj = Gson().fromJson(jsonData.get(i).toString(), ArticleModel::class.java)

                            articleList.add(resObj)
                        }

                        // Redraws the whole list; it is a no-op while no adapter is set.
                        rv_all_articles.adapter?.notifyDataSetChanged()

                        // Cleared only after the append, so the next time the end is reached the
                        // following page is requested.
                        mLoading = false

                    } catch (e: Exception){

                        // ASK FOR THE SAME PAGE AGAIN AT THE NEXT SCROLL TO THE END
                        currentPage -= 1
                        mLoading = false
                        Utils.showAlert(this, "Message", "Something went wrong. Please try again later...")
                    }
                    queue.stop()

                }, Response.ErrorListener { e ->

            e.printStackTrace()
            Log.e("VOLLEY ERROR","Error: ${e.message}")

            // Steps back to the failed page, so the next scroll to the end asks for it again.
            currentPage -= 1
            mLoading = false
            Utils.showAlert(this, "Message", "Something went wrong. Please try again later...")
            queue.stop()

        })

        // Set retry policy for delay and attempts
        jsonObjRequest.retryPolicy = DefaultRetryPolicy(Constants.VOLLEY_REQUEST_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        // Add the request to the RequestQueue.
        queue.add(jsonObjRequest)
    }
}
