// Stand-in for pax.bat.common.adapters.GenericAdapter (the maker's common library, not served):
// a RecyclerView adapter over a list whose rows report taps to an OnViewHolderClick.
package pax.bat.common.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class GenericAdapter<T> extends RecyclerView.Adapter<GenericAdapter.ViewHolder> {

  private final Context mContext;
  private final OnViewHolderClick mListener;
  private List<T> mList = new ArrayList<>();

  public GenericAdapter(Context context, OnViewHolderClick listener) {
    mContext = context;
    mListener = listener;
  }

  public void setList(List<T> list) {
    mList = list;
    notifyDataSetChanged();
  }

  protected abstract View createView(Context context, ViewGroup viewGroup, int viewType);

  protected abstract void bindView(T item, ViewHolder holder);

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(createView(mContext, parent, viewType), mListener);
  }

  @Override public void onBindViewHolder(ViewHolder holder, int position) {
    bindView(mList.get(position), holder);
  }

  @Override public int getItemCount() {
    return mList.size();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final OnViewHolderClick mListener;

    ViewHolder(View itemView, OnViewHolderClick listener) {
      super(itemView);
      mListener = listener;
      itemView.setOnClickListener(this);
    }

    public View getView(int id) {
      return itemView.findViewById(id);
    }

    @Override public void onClick(View view) {
      if (mListener != null) {
        mListener.onClick(view, getAdapterPosition());
      }
    }
  }

  public interface OnViewHolderClick {
    void onClick(View view, int position);
  }
}
