/*
 * Feeds a RecyclerView from a list of ArticleModel. onCreateViewHolder inflates one
 * list_item_articles row per holder, and onBindViewHolder hands the item at each position to
 * ViewHolder.bind. bind fills the title, summary, a reformatted date and an image loaded from
 * Constants.MAIN_URL, then routes row clicks to the caller's callback.
 */
package com.rentelin.rashifolyearly.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rentelin.rashifolyearly.R
import com.rentelin.rashifolyearly.models.ArticleModel
import com.rentelin.rashifolyearly.utils.Constants
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.list_item_articles.view.*
import java.text.SimpleDateFormat

class AllArticlesAdapter(val items: ArrayList<ArticleModel>, val context: Context, val clickListener: ((ArticleModel) -> Unit)?) : RecyclerView.Adapter<AllArticlesAdapter.ViewHolder>() {

    /**
     * Rows are filled only when a listener was supplied; with a null listener, a row keeps
     * whatever its layout or a previous binding showed.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if(clickListener!=null) {
            holder.bind(items[position], clickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.list_item_articles,
                parent,
                false
            )
        )
    }


    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: ArticleModel, clickListener: (ArticleModel) -> Unit) {

            itemView.article_title.text=item.title
            itemView.article_short_description.text=item.short_description
            // The server's times are 24-hour; parse throws on a malformed or null created_at.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = inputFormat.parse(item.created_at)
            // Example: 2020-01-05 14:30:00 becomes 05-January-2020 02:30 PM, with the month name
            // and AM/PM marker in the default locale.
            val outputFormat = SimpleDateFormat("dd-MMMM-yyyy hh:mm aa")
            itemView.article_published.text=outputFormat.format(date)
            Picasso.get().load(Constants.MAIN_URL + item.image).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).fit().into(
                itemView.article_image)

            // Set on every bind, so a recycled row reports its current item rather than the one it
            // showed before.
            itemView.setOnClickListener {
                clickListener(item)
            }
        }
    }
}
