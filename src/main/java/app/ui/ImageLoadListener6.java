package app.ui;

public class ImageLoadListener6 implements d.b.a.h.e_2 {
  public final MessageAdapter.ViewHolder holder;

  public ImageLoadListener6(MessageAdapter adapter, MessageAdapter.ViewHolder holder) {
    this.holder = holder;
  }

  public boolean a(Exception exception, Object model, d.b.a.h.b.j_2 target, boolean firstResource) {
    return false;
  }

  public boolean a(Object resource, Object model,
      d.b.a.h.b.j_2 target, boolean fromCache, boolean firstResource) {
    // 4 is View.INVISIBLE: the progress view hides but keeps its space. Failure leaves it shown.
    this.holder.progressView.setVisibility(4);
    return false;
  }
}
