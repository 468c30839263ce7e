/*
 * Turns taps on a moment row into selection changes or into opening the moment. The adapter's
 * gesture detector decides whether a touch counts as a tap. In selection mode, a tap toggles the
 * moment and updates the activity's selected list; on a section header, it sets each following
 * moment of that section to the header's new state. Selection mode ends when nothing remains
 * selected. Outside selection mode, the tap opens the moment unless the activity itself is in
 * selection mode.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.solmetec.dice.MomentActivity;

public class MomentTouchListener implements View.OnTouchListener {
   public final MomentActivity.MomentAdapter holder;
   public final MomentActivity.MomentAdapter.MomentViewHolder viewHolder;

   public MomentTouchListener(MomentActivity.MomentAdapter holder,
         MomentActivity.MomentAdapter.MomentViewHolder viewHolder) {
      super();
      this.holder = holder;
      this.viewHolder = viewHolder;
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      // Every touch is consumed by returning true; only touches the detector accepts play the
      // click sound and act.
      if (holder.mGestureDetector.onTouchEvent(event)) {
         v.playSoundEffect(SoundEffectConstants.CLICK);

         if (holder.listener != null) {
            if (holder.selectionMode) {
               int position = viewHolder.getAdapterPosition();
               // getAdapterPosition returns -1 (NO_POSITION) when the holder is not bound to a
               // current item, for example during removal; the tap is then ignored.
               if (position < 0) {
                  return true;
               }
               MomentItemListener nd = (MomentItemListener)holder.listener;
               MomentActivity.Moment moment = (MomentActivity.Moment)MomentActivity.getItems(nd.activity).get(position);
               moment.selected = !moment.selected;
               boolean selected = moment.selected;
               int selectedCountWas = MomentActivity.getSelectedItems(nd.activity).size();
               if (moment.header) {
                  // The scan stops at the next header or at a row of another section. For example,
                  // with a header at 3, moments 4 to 6 in its section and another header at 7,
                  // rows 4 to 6 take the header's new state. The header itself is never added to
                  // the selected list.
                  for (int nextIndex = position + 1; nextIndex < MomentActivity.getItems(nd.activity).size(); nextIndex++) {
                     MomentActivity.Moment nextMoment = (MomentActivity.Moment)MomentActivity.getItems(nd.activity).get(nextIndex);
                     if (nextMoment.header
                           || nextMoment.section != moment.section) {
                        break;
                     }
                     nextMoment.selected = selected;
                     if (selected)
                        MomentActivity.getSelectedItems(nd.activity).add(nextMoment);
                     else
                        MomentActivity.getSelectedItems(nd.activity).remove(nextMoment);
                  }
               } else {
                  if (selected)
                     MomentActivity.getSelectedItems(nd.activity).add(moment);
                  else
                     MomentActivity.getSelectedItems(nd.activity).remove(moment);
               }

               // Emptying the selection leaves selection mode instead of refreshing rows.
               if (MomentActivity.getSelectedItems(nd.activity).size() == 0) {
                  MomentActivity.exitSelection(nd.activity);
               } else {
                  // A header change touches several rows, so the whole list is refreshed; a single
                  // moment needs only its own row.
                  if (moment.header) {
                     MomentActivity.getAdapter(nd.activity).notifyDataSetChanged();
                  } else {
                     MomentActivity.getAdapter(nd.activity).notifyItemChanged(position);
                  }

                  // The selection is non-empty here, so the menu is rebuilt only when it was empty
                  // before: going from 0 to 1 rebuilds it, going from 1 to 2 does not.
                  if (selectedCountWas == 0 || MomentActivity.getSelectedItems(nd.activity).size() == 0) {
                     if (selectedCountWas != MomentActivity.getSelectedItems(nd.activity).size()) {
                        nd.activity.invalidateOptionsMenu();
                     }
                  }
               }
            } else {
               int position = viewHolder.getAdapterPosition();
               if (position < 0) {
                  return true;
               }
               MomentItemListener nd = (MomentItemListener)holder.listener;

               // The activity's own selection flag is checked too, so a tap does not open a moment
               // while the activity is selecting.
               if (!MomentActivity.isSelectionMode(nd.activity)) {
                  MomentActivity.Moment moment = (MomentActivity.Moment)MomentActivity.getItems(nd.activity).get(position);
                  MomentActivity.openMoment(nd.activity, moment);
               }
            }
         }
      }
      return true;
   }
}
