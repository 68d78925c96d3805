package com.rentelin.rashifolyearly

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.rentelin.rashifolyearly.models.ArticleModel
import com.rentelin.rashifolyearly.utils.Constants
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_details.*

/**
 * Shows the article that MainActivity hands on under the extra "selectedArticle".
 */
class DetailsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)

        val article = intent.getSerializableExtra("selectedArticle") as ArticleModel

        details_title.text = article.title
        details_description.text = article.description
        // As in the list: image is a path under MAIN_URL, and a failed load shows the placeholder.
        Picasso.get().load(Constants.MAIN_URL + article.image).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(
            details_image)
    }
}
