package sheets;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet that shows one layout and hands its root view to the caller once inflated. The
 * dismiss listener runs whenever the sheet closes.
 */
public class PurchaseSheet extends BottomSheetDialogFragment {

    private int layoutId;
    private Consumer<View> onViewInflated;
    private DialogInterface.OnDismissListener dismissListener;

    public void showLayout(int layoutId, FragmentManager fragmentManager, Consumer<View> onViewInflated) {
        this.layoutId = layoutId;
        this.onViewInflated = onViewInflated;
        show(fragmentManager, "PurchaseSheet");
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A sheet recreated by the system has lost its caller, so it closes.
        if (onViewInflated == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View root = inflater.inflate(layoutId, container, false);
        onViewInflated.accept(root);
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
