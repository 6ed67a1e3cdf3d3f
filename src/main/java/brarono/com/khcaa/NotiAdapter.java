/*
 * Binds notification entries to cards in a RecyclerView. Each card shows its entry's title in a
 * text view and its body rendered as HTML in a WebView.
 */
package brarono.com.khcaa;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

class NotiAdapter extends RecyclerView.Adapter<NotiAdapter.myViewHolder> {


    /**
     * Kept by reference, so changes the owner makes to the list appear once it calls
     * notifyDataSetChanged.
     */
    List<noti> notiList;

    public NotiAdapter(List<noti> notiList) {
        this.notiList = notiList;
    }

    @Override
    public NotiAdapter.myViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_noti, viewGroup, false);
        return new myViewHolder(view);

    }

    @Override
    public void onBindViewHolder(NotiAdapter.myViewHolder myViewHolder, int i) {

        myViewHolder.title.setText(notiList.get(i).getTitle());
        String data = notiList.get(i).getBody();
        // Renders the body as HTML markup, so tags in it are laid out rather than shown as text.
        myViewHolder.wv.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");

    }


    @Override
    public int getItemCount() {
        return notiList.size();
    }


    /**
     * Looks up the card's two views once so each rebind can reuse them.
     */
    class myViewHolder extends RecyclerView.ViewHolder {
        WebView wv;
        TextView title;

        public myViewHolder(View view) {
            super(view);
            wv = view.findViewById(R.id.cardwv);
            title = view.findViewById(R.id.cardtitle);
        }

    }
}
