/*
 * Shows the joke cards of a UgcModel in a RecyclerView. Each position gets a picture card when its
 * item has an image URL, and a text card otherwise. Both holders stretch their card to the full
 * screen width. Binding passes the model and the item with its position to the card view.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.wellatro.news.ui.newslist.cardWidgets.AbstractJokeCardView;
import com.wellatro.news.ui.newslist.cardWidgets.JokeCardView;
import com.wellatro.news.ui.newslist.cardWidgets.JokePictureCardView;

import java.util.List;

public class JokeCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Assigned once from model.getJokeCards() in the constructor; getItemCount and binding read
     * this same field.
     */
    private List<UgcItem> jokeCards;
    private UgcModel source;
    private Context context;

    public JokeCardAdapter(UgcModel model, Context context) {
        this.source = model;
        this.jokeCards = model.getJokeCards();
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder baseViewHolder;
        // Any view type other than image, including the text type, gets a text card.
        if (viewType == ViewType.ITEM_TYPE_IMAGE.ordinal()) {
            baseViewHolder = new JokePictureViewHolder(new JokePictureCardView(context), context);
        } else {
            baseViewHolder = new JokeCardViewHolder(new JokeCardView(context), context);
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind first sets the data source, then the item. The card view therefore has the
        // model before it receives the item and position.
        if (holder instanceof  BaseJokeViewHolder){
            ((BaseJokeViewHolder)holder).cardView.setDataSource(this.source, 33);
            ((BaseJokeViewHolder)holder).cardView.setItemDataWithJokeCard(this.jokeCards.get(position), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty imageUrl selects the text layout; anything else selects the picture
        // layout.
        return TextUtils.isEmpty(jokeCards.get(position).imageUrl) ? ViewType.ITEM_TYPE_TEXT.ordinal() : ViewType.ITEM_TYPE_IMAGE.ordinal();
    }

    @Override
    public int getItemCount() {
        return this.jokeCards.size();
    }

    enum ViewType {
        ITEM_TYPE_IMAGE,
        ITEM_TYPE_TEXT
    }

    /**
     * Reads the display width in pixels and uses it as the item width, with height wrapping
     * content. cardView is set only when the item view is an AbstractJokeCardView and stays null
     * otherwise.
     */
    static class BaseJokeViewHolder<T extends AbstractJokeCardView>  extends RecyclerView.ViewHolder{
        T cardView;
        BaseJokeViewHolder(View itemView, Context context) {
            super(itemView);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;

            itemView.setLayoutParams(new RecyclerView.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (itemView instanceof AbstractJokeCardView){
                this.cardView = (T)itemView;
            }
        }
    }
    static  class JokePictureViewHolder extends  BaseJokeViewHolder<JokePictureCardView>{
        JokePictureViewHolder(JokePictureCardView itemView, Context context) {
            super(itemView, context);
        }
    }
    static  class JokeCardViewHolder extends  BaseJokeViewHolder<JokeCardView>{
        JokeCardViewHolder(JokeCardView itemView, Context context) {
            super(itemView, context);
        }
    }


}
