/*
 * Handles drag-to-reorder and tap selection on a grid of six profile photo cells. ACTION_DOWN
 * finds the touched cell and records its index and screen rectangle in the activity. For cells
 * holding a photo it also arms a one-second long-press runnable on the shared handler. ACTION_MOVE
 * cancels that runnable once the finger strays too far. While a drag view exists, it follows the
 * finger and swaps cell tags when it covers more than 70% of another photo cell. ACTION_UP
 * animates the dragged view into its final slot and either sends the new photo order to the
 * backend or refreshes the cells. In every case it then resets the drag state and restores the
 * intro field's focus.
 */
package app.ui;

import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import app.backend.Backend;
import app.backend.PhotoSet;
import app.backend.User2;

import com.solmetec.dice.Logger;
import com.solmetec.dice.ProfileEditActivity;
import com.solmetec.dice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cell order is carried in view tags: a container whose tag is i currently sits in slot i. The
 * drag state itself lives in fields of the activity.
 */
public class ProfileTouchListener implements View.OnTouchListener {
    public final Handler handler;
    /**
     * Posted on ACTION_DOWN and removed on movement or tap. It fires only if the finger stays down
     * and near its start for a full second.
     */
    public final Runnable longPressRunnable;
    public final ProfileEditActivity activity;

    public ProfileTouchListener(ProfileEditActivity activity, Handler handler, Runnable runnable) {
        this.activity = activity;
        this.handler = handler;
        this.longPressRunnable = runnable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        User2 user = User2.instance;
        if (user == null) {
            // Without a user there is no photo count to work with, but the event is still
            // consumed.
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getRawX();
            float y = event.getRawY();
            // Cells with index below this count hold photos. Higher cells are empty slots.
            int photoCount = user.content.getPhotoCount();

            int[] pos = new int[2];
            for (int i = 0; i < 6; ++i) {
                // Containers are looked up by their current slot tag, which may differ from their
                // layout position after earlier swaps.
                View container = ProfileEditActivity.getCellContainer(activity).findViewWithTag(i);
                if (container == null) {
                    continue;
                }

                container.getLocationOnScreen(pos);
                // The hit rectangle is a square of cell size placed at the container's on-screen
                // position. This matches the raw screen coordinates taken from the event.
                RectF rect = new RectF(pos[0], pos[1],
                        pos[0] + ProfileEditActivity.getCellSize(activity),
                        pos[1] + ProfileEditActivity.getCellSize(activity));
                if (rect.contains(x, y)) {
                    Logger.d("ProfileEditActivity", "pressed cell=" + i);
                    ProfileEditActivity.setDragIndex(activity, i);
                    ProfileEditActivity.setDragRect(activity, new RectF(rect));
                    // Empty slots record the drag index and rectangle for tap handling but never
                    // start a long press.
                    if (i < photoCount) {
                        ProfileEditActivity.setDownX(activity, x);
                        ProfileEditActivity.setDownY(activity, y);
                        handler.postDelayed(longPressRunnable, 1000);
                    }
                    break;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getRawX();
            float y = event.getRawY();

            // The corner radius serves as the movement tolerance. Moving more than that on either
            // axis from the down point stops the long press from firing.
            if (Math.abs(ProfileEditActivity.getDownX(activity) - x) > ProfileEditActivity.getCornerRadius(activity) ||
                    Math.abs(ProfileEditActivity.getDownY(activity) - y) > ProfileEditActivity.getCornerRadius(activity)) {
                // moved too far, cancel the long press
                handler.removeCallbacks(longPressRunnable);
            }

            if (ProfileEditActivity.getDragView(activity) != null) {
                RectF rect = new RectF();
                // The drag rectangle is the start rectangle shifted by the finger's offset from
                // the down point. Example: a start left of 100, downX of 150 and x of 180 give a
                // left of 130.
                rect.left = ProfileEditActivity.getDragStartRect(activity).left - (ProfileEditActivity.getDownX(activity) - x);
                rect.top = ProfileEditActivity.getDragStartRect(activity).top - (ProfileEditActivity.getDownY(activity) - y);
                rect.right = rect.left + ProfileEditActivity.getDragStartRect(activity).width();
                rect.bottom = rect.top + ProfileEditActivity.getDragStartRect(activity).height();

                ProfileEditActivity.getDragView(activity).setX(rect.left);
                ProfileEditActivity.getDragView(activity).setY(rect.top);

                // The drag view's tag is the slot it currently occupies and is updated on every
                // swap below.
                int oldIndex = (Integer) ProfileEditActivity.getDragView(activity).getTag();
                int photoCount = user.content.getPhotoCount();

                for (int i = 0; i < 6; ++i) {
                    // The dragged slot and empty slots are never swap targets.
                    if (i == oldIndex || i >= photoCount) {
                        continue;
                    }
                    RectF rect1 = ProfileEditActivity.getCellRects(activity)[i];
                    // Cells that do not intersect the dragged rectangle are skipped before any
                    // area is computed.
                    if (rect.right < rect1.left ||
                            rect.left > rect1.right ||
                            rect.bottom < rect1.top ||
                            rect.top > rect1.bottom) {
                        continue;
                    }

                    // Overlap width and height are taken from whichever edge ends first. Example:
                    // dragged 130 to 230 against a cell at 200 to 300 gives width 30. At height
                    // 100 the area is 3000, below the 7000 needed for 100 by 100 cells.
                    float overlapArea = (rect.right > rect1.right ? rect1.right - rect.left : rect.right - rect1.left)
                            * (rect.bottom > rect1.bottom ? rect1.bottom - rect.top : rect.bottom - rect1.top);
                    if (overlapArea > (rect.width() * rect.height()) * 0.7) {
                        boolean[] neighbors = new boolean[]{false, false, false, false, false, false};
                        // Dropping onto an earlier slot shifts the cells from the target up to the
                        // old slot one place later.
                        if (i < oldIndex) {
                            // Walking downward retags each view to a value that has already been
                            // visited. Every lookup therefore still finds an original view, not
                            // one that was just moved.
                            for (int j = oldIndex - 1; j >= i; --j) {
                                View view = ProfileEditActivity.getCellContainer(activity).findViewWithTag(j);
                                view.setTag(j + 1);
                                neighbors[j + 1] = true;
                            }
                            ProfileEditActivity.getDragView(activity).setTag(i);
                        } else {
                            // Walking upward for the same reason, since here retagged values move
                            // down into indexes that have already been processed.
                            for (int j = oldIndex + 1; j <= i; ++j) {
                                View view = ProfileEditActivity.getCellContainer(activity).findViewWithTag(j);
                                view.setTag(j - 1);
                                neighbors[j - 1] = true;
                            }
                            ProfileEditActivity.getDragView(activity).setTag(i);
                        }
                        // Only the shifted cells animate. Each one moves from its home rectangle
                        // to the rectangle of its new slot.
                        for (int j = 0; j < 6; ++j) {
                            if (!neighbors[j]) {
                                continue;
                            }
                            View view = ProfileEditActivity.getCellContainer(activity).findViewWithTag(j);
                            // The home slot comes from the view id minus the first cell id, so
                            // cell ids must be consecutive in slot order.
                            int cell = view.getId() - ProfileEditActivity.getCellIds(activity)[0];
                            RectF dragRect = ProfileEditActivity.getCellRects(activity)[cell];
                            RectF indexRect = ProfileEditActivity.getCellRects(activity)[j];
                            view.animate().translationX(indexRect.left - dragRect.left).translationY(indexRect.top - dragRect.top).setDuration(100);
                        }
                        // Returning here allows at most one swap per move event. Example: dragging
                        // slot 3 onto slot 1 retags 2 to 3 and 1 to 2, and the dragged view
                        // becomes 1.
                        return true;
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (ProfileEditActivity.getDragView(activity) != null) {
                int index = (Integer) ProfileEditActivity.getDragView(activity).getTag();
                // Final slot and home slot are compared. When they match, the view springs back to
                // zero translation; otherwise it slides to the target rectangle.
                int cell = ProfileEditActivity.getDragView(activity).getId() - ProfileEditActivity.getCellIds(activity)[0];
                RectF oldRect = ProfileEditActivity.getCellRects(activity)[cell];
                RectF newRect = ProfileEditActivity.getCellRects(activity)[index];
                if (index == cell) {
                    ProfileEditActivity.getDragView(activity).animate().translationX(0).translationY(0).alpha(1).setDuration(100);
                } else {
                    ProfileEditActivity.getDragView(activity).animate().translationX(newRect.left - oldRect.left).translationY(newRect.top - oldRect.top).alpha(1).setDuration(100);
                }
                // The order is rebuilt only when the stored drop index differs from the final
                // slot. Otherwise the code just re-enables scrolling.
                if (ProfileEditActivity.getDropIndex(activity) != index) {
                    List<String> photoUrlList = new ArrayList<>();
                    List<String> photoNameList = new ArrayList<>();
                    // URLs are collected in slot order from the tag on each cell's delete image,
                    // so the list reflects the new on-screen order.
                    for (int i = 0; i < user.content.getPhotoCount(); ++i) {
                        View view = ProfileEditActivity.getCellContainer(activity).findViewWithTag(i);
                        View imageView = view.findViewById(R.id.imageDelete);
                        String url = (String) imageView.getTag();
                        // A missing URL empties both lists, and no reorder is sent.
                        if (url == null) {
                            photoUrlList.clear();
                            photoNameList.clear();
                            Logger.e("ProfileEditActivity", "url tag is null");
                            break;
                        }
                        photoUrlList.add(url);
                        // The file name is the part after the last slash. A URL with no slash
                        // gives -1 plus 1, which keeps the whole string.
                        int slashPos = url.lastIndexOf('/');
                        photoNameList.add(url.substring(slashPos + 1));
                    }
                    if (photoUrlList.size() > 0 && photoNameList.size() > 0) {
                        PhotoSet photoSet = user.content;
                        // If the new first photo differs from the current profile photo, the cells
                        // are redrawn and no backend call is made.
                        if (!photoNameList.get(0).equals(photoSet.getProfilePhotoName())) {
                            ProfileEditActivity.refreshCells(activity);
                        } else {
                            ProfileEditActivity.showProgressDialog(activity);
                            // The progress dialog is shown first, and the save callback receives
                            // this listener.
                            Backend.instance.reorderPhotos(photoNameList, new ProfileSaveCallback2(this));
                        }
                    }
                } else {
                    ProfileEditActivity.getScrollView(activity).setScrollingEnabled(true);
                }
                // Drag state is reset on every release with a drag view, whichever branch ran
                // above.
                ProfileEditActivity.setDragIndex(activity, -1);
                ProfileEditActivity.setDragRect(activity, (RectF) null);
                ProfileEditActivity.setDropIndex(activity, -1);
                ProfileEditActivity.setDragView(activity, (View) null);
                // Focus and cursor are given back to the intro field after the drag.
                ProfileEditActivity.getIntroEdit(activity).setFocusable(true);
                ProfileEditActivity.getIntroEdit(activity).setFocusableInTouchMode(true);
                ProfileEditActivity.getIntroEdit(activity).setCursorVisible(true);
            } else if (ProfileEditActivity.getSelectedIndex(activity) != -1) {
                float x = event.getRawX();
                float y = event.getRawY();
                // A release inside the rectangle recorded at ACTION_DOWN counts as a tap. It
                // cancels the pending long press, plays a click and opens the options for the
                // selected photo.
                if (ProfileEditActivity.getDragRect(activity) != null && ProfileEditActivity.getDragRect(activity).contains(x, y)) {
                    handler.removeCallbacks(longPressRunnable);
                    ProfileEditActivity.getCellContainer(activity).playSoundEffect(SoundEffectConstants.CLICK);
                    ProfileEditActivity.showPhotoOptions(activity, ProfileEditActivity.getSelectedIndex(activity));
                }
                ProfileEditActivity.setDragIndex(activity, -1);
                ProfileEditActivity.setDragRect(activity, (RectF) null);
            } else {
                ProfileEditActivity.setDragIndex(activity, -1);
                ProfileEditActivity.setDragRect(activity, (RectF) null);
            }
        }
        // Always returning true keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }
}
