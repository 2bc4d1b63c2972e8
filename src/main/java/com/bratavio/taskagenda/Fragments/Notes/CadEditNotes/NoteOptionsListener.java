/*
 * Handles the note editor's options button. A click builds a NoteOptionsPopup, stores it in the
 * fragment so a back press can dismiss it, and shows it under the anchor. Chosen action strings
 * lead to a colour choice, a home-screen widget or a confirmed delete, each reading or changing
 * the fragment's note and edit-mode fields directly.
 */
package com.bratavio.taskagenda.Fragments.Notes.CadEditNotes;

import app.premium.PremiumDialogLauncher;

import task.reminder.FragmentUtils;
import task.reminder.ViewUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Widgets.WidgetNotes.WidgetNotesProvider;
import com.google.android.material.snackbar.Snackbar;

import dialogs.NoteColorDialog;

import listeners.ClickListener;

class NoteOptionsListener extends ClickListener {
    final NoteEditFragment fragment;
    final View anchor;

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // A note that was never stored has nothing to delete, so the editor just closes.
        if (fragment.isEditMode) {
            NoteRepository.delete(
                    fragment.context,
                    fragment.note,
                    this::onDeleteComplete
            );
        }
        else {
            FragmentUtils.close(fragment);
        }
    }

    private void handleMenuAction(String action) {
        switch (action) {
            case "NOTE_COLOR_SELECT":
                // The dialog opens on the note's current colour and reports the choice to
                // applyColorChoice.
                new NoteColorDialog().show(fragment.getActivity(), fragment.note.getColor(), this::applyColorChoice);
                break;

            case "NOTE_ADD_TO_HOME_SCREEN":
                // A widget needs a stored note, so an unsaved one only shows a snackbar asking the
                // user to save first.
                if (fragment.isEditMode) {
                    if (WidgetNotesProvider.canAddWidget(fragment.getActivity(), false)) {
                        WidgetNotesProvider.addWidget(fragment.getActivity(), fragment.note);
                    }
                    else {
                        // Shown when canAddWidget refuses the new widget.
                        new PremiumDialogLauncher().showNotesWidgetLimitPrompt(fragment.getActivity());
                    }
                }
                else {
                    ViewUtils.makeSnackbar(fragment.rootView, fragment.getString(R.string.msg_salve_antes_de_criar_o_lembrete), Snackbar.LENGTH_LONG).show();
                }
                break;

            case "NOTE_DELETE":
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
                builder.setMessage(fragment.context.getString(R.string.msg_deseja_apagar_a_nota));
                builder.setNegativeButton(fragment.context.getString(R.string.bt_nao), null);
                builder.setPositiveButton(fragment.context.getString(R.string.bt_sim), this::onDeleteConfirmed);
                builder.show();
                break;
        }
    }

    private void applyColorChoice(Integer chosenColor) {
        // A null choice leaves the note and the toolbar as they are.
        if (chosenColor != null) {
            fragment.note.setColor(chosenColor);
            // The colour changes only in memory; it is stored on the next save, and isUnchanged
            // will now report a change.
            fragment.applyNoteColor(fragment.note.getColor());
        }
    }

    private void onDeleteComplete(Boolean unused) {
        FragmentUtils.close(fragment);
    }

    NoteOptionsListener(NoteEditFragment fragment, View anchor) {
        this.fragment = fragment;
        this.anchor = anchor;
    }

    @Override
    public void handleClick(View view) {
        // Each click builds a new popup and replaces the fragment's stored reference.
        fragment.popupWindow = NoteOptionsPopup.create(
                fragment.getActivity(),
                fragment.note,
                this::handleMenuAction
        );

        fragment.popupWindow.showAsDropDown(anchor);
    }
}
