/*
 * Guards a fragment's back press. A callback registered on the activity's dispatcher, tied to the
 * fragment's view lifecycle, first lets an optional interceptor consume the press. If the
 * interceptor does not consume it, the guard leaves directly when the exit condition holds, or
 * asks for confirmation with a dialog otherwise. Confirming runs the supplied consumer; declining
 * leaves by re-dispatching the press with this callback briefly disabled.
 */
package app.reminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bratavio.taskagenda.R;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class BackPressGuard {

	private final Context context;
	private final Fragment fragment;
	private final Predicate exitCondition;
	private final Consumer onConfirm;
	private Predicate backInterceptor;


	public BackPressGuard(@NonNull Fragment fragment, Predicate<Void> exitCondition, Consumer<Void> onConfirm) {

		this.context = fragment.getContext();
		this.fragment = fragment;
		this.exitCondition = exitCondition;
		this.onConfirm = onConfirm;

		// This relies on backCallback already existing; field initializers run before the
		// constructor body, so the callback is set even though it is declared below. Because
		// registration uses getViewLifecycleOwner, construct this only once the fragment has a
		// view.
		registerBackCallback();
	}

	//region private

	private final androidx.activity.OnBackPressedCallback backCallback = new androidx.activity.OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			// When backInterceptor returns true, the press is consumed and nothing else happens.
			if (backInterceptor == null || !backInterceptor.test(null)) {
				BackPressGuard.this.handleBack();
			}
		}
	};


	private void registerBackCallback() {
        fragment.requireActivity().getOnBackPressedDispatcher().addCallback(fragment.getViewLifecycleOwner(), backCallback);
	}

	private void performBack() {
		// Disabling first lets the re-dispatched press reach the next handler instead of
		// re-entering this callback; re-enabling afterwards keeps the guard active for later
		// presses.
		backCallback.setEnabled(false);
		fragment.requireActivity().onBackPressed();
		backCallback.setEnabled(true);
	}

	private void onConfirmPositive(DialogInterface dialog, int which) {
		onConfirm.accept(null);
	}

	private void onConfirmNegative(DialogInterface dialog, int which) {
		performBack();
	}

	public void handleBack() {

		if (exitCondition.test(null)) {
			performBack();

		} else {
			showExitDialog();
		}
	}

	//endregion

	public void setBackInterceptor(Predicate<Void> backInterceptor) {
		this.backInterceptor = backInterceptor;
	}

	private void showExitDialog() {

		new AlertDialog.Builder(context)
				.setMessage(R.string.finalizar_cadastro_material_dialog_conteudo)
				.setPositiveButton(R.string.sim_alterada, (dialog, which) -> onConfirmPositive(dialog, which))
				.setNegativeButton(R.string.nao_critcoled, (dialog, which) -> onConfirmNegative(dialog, which))
				.show();
	}

}
