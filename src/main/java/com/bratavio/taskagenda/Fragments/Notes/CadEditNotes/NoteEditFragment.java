/*
 * Edits one note's title and rich-text content, either a note passed in through the arguments or a
 * new one built here. onCreateView inflates the layout and wires the formatting buttons, the
 * bullet watchers and the options button. onViewCreated then loads the note, fills the fields, and
 * keeps a Gson JSON snapshot so the back guard can later tell whether anything changed. Saving
 * copies the fields back into the note, shows a loading overlay and passes the note to
 * NoteRepository update or insert, closing the fragment when that finishes. The toolbar colours
 * follow the note's colour, and a stored menu action tints the menu titles whenever the options
 * menu is built.
 */
package com.bratavio.taskagenda.Fragments.Notes.CadEditNotes;

import model.Note;

import app.reminder.BackPressGuard;

import task.reminder.ClickableLinkMethod;
import task.reminder.ColorUtils;
import task.reminder.FragmentUtils;
import task.reminder.TextFormatter;
import task.reminder.ViewUtils;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bratavio.taskagenda.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Both the back press and the toolbar up button go through unsavedChangesGuard, so leaving with
 * edits gives the guard a chance to save first.
 */
public class NoteEditFragment extends Fragment {

	 private static final String ARG_NOTE = "ARG_NOTE";

	 private static final String ARG_IS_EDIT = "ARG_IS_EDIT";

	 Note note;

	 boolean isEditMode;

	 private EditText titleEditText;

	 private EditText contentEditText;

	 /**
	  * Taken in onViewCreated only after the fields have been copied back into the note, so an
	  * untouched note compares equal in isUnchanged even when loading and re-serialising the HTML
	  * changes the stored text.
	  */
	 private String originalJson;

	 private BulletTextWatcher bulletWatcher;

	 private BackPressGuard unsavedChangesGuard;

	 /**
	  * Runs on the freshly inflated menu each time onCreateOptionsMenu is called; it does nothing
	  * until applyNoteColor replaces it with one that tints the titles.
	  */
	 Consumer<Menu> menuAction = NoteEditFragment::emptyMenuAction;

	 View rootView;

	 Context context;

	 /**
	  * Set by NoteOptionsListener when the options popup opens and read by dismissPopupIfShowing.
	  */
	 PopupWindow popupWindow;

    private void showKeyboardAtEnd() {
		// The call is posted, so the view may already be detached by the time it runs; the
		// keyboard is then left alone.
		if (! contentEditText.isAttachedToWindow()) {
            return;
        }
        ViewUtils.showKeyboard(contentEditText);
        // Puts the caret after the last character so typing continues at the end of the loaded
        // text.
        contentEditText.setSelection(contentEditText.getText().length());
    }

	private static void emptyMenuAction(Menu menu) {}

    /**
     * visibleView is not used; only the visibility of view changes.
     */
    private static void setViewVisible(
        View view,
        View visibleView,
        boolean visible
    ) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static void onBoldClick(TextFormatter formatter, View view) {
        formatter.toggleBold();
    }

    private static void onItalicClick(TextFormatter formatter, View view) {
        formatter.toggleItalic();
    }

    private void onBulletClick(View view) {
        bulletWatcher.toggleBullets();
    }

    private static void onUnderlineClick(TextFormatter formatter, View view) {
        formatter.toggleUnderline();
    }

    private static void onStrikeClick(TextFormatter formatter, View view) {
        formatter.toggleStrikethrough();
    }

    private void insertSymbolAtCursor(View view) {
        int pos = contentEditText.getSelectionStart();
        // Inserts at the selection start without removing any selected text.
        contentEditText.getText().insert(pos, getString(R.string.symbol_virgula));
    }

    private void showColorPicker(TextFormatter formatter, View anchor) {
        ColorPickerDialog colorDialog = new ColorPickerDialog(getActivity());
        // Indexes 0 and 1 are read, so the stored list needs at least two colours; index 0 is the
        // most recent.
        List<Integer> colors = NotesPrefs.getRecentColors(context);
        int recentColor = colors.get(0);
        int otherRecentColor = colors.get(1);

		colorDialog.show(
            anchor,
            recentColor,
            otherRecentColor,
            result -> applyPickedColor(formatter, recentColor, otherRecentColor, result)
        );
    }

    private void applyPickedColor(
        TextFormatter formatter,
        int recentColor,
        int otherRecentColor,
        Integer pickedColor
    ) {
        // The colour reaches the formatter before the zero check, so zero is applied to the text
        // but never saved as a recent colour.
        formatter.applyColor(
            pickedColor
        );

		if (pickedColor == 0) {
            return;
        }

		// Remember the picked color first, keeping the other one as the alternative
		int otherColor =
            (pickedColor == recentColor) ? otherRecentColor : recentColor;

		// Example with recent [red, blue]: picking blue gives otherColor red and saves [blue,
		// red]; picking green also gives red and saves [green, red]; picking red gives blue and
		// keeps [red, blue].
		NotesPrefs.saveRecentColors(
            context,
            Arrays.asList(
                pickedColor,
                otherColor
		    )
        );
    }

	/**
	 * Returns true only when an open popup was actually dismissed, and false when there is no
	 * popup or it is already closed.
	 */
	private boolean dismissPopupIfShowing(Void unused) {
        if (
			this.popupWindow == null ||
			! this.popupWindow.isShowing()
        ) {
            return false;
        }

		this.popupWindow.dismiss();

		return true;
    }

    /**
     * copyFieldsToNote writes the on-screen text into the note as a side effect, so even a check
     * with no save leaves the note updated in memory.
     */
    private boolean isUnchanged(Void unused) {
        copyFieldsToNote(note);

		String currentJson =
            new Gson().toJson(note);

		return Objects.equals(currentJson, originalJson);
    }

    private void onGuardSave(Void unused) {
        saveNote();
    }

	private void onSaveComplete(Boolean success) {
        // A failed update keeps the editor and its text open.
        if (success) {
            // On failure only the overlay is hidden, so the user can retry.
            FragmentUtils.close(this);
        } else {
            setLoading(false);
        }
    }

    /**
     * The new id is ignored, and isEditMode stays unchanged because the fragment closes straight
     * away.
     */
    private void onInsertComplete(Long insertedId) {
        FragmentUtils.close(this);
    }

    private void saveNote() {
        ViewUtils.hideKeyboard(getActivity());

		persistNote();
	}

    private void setLoading(boolean loading) {
        // The overlay and the progress bar are looked up again on each call, and the bar is
        // re-tinted every time, even when hiding.
        View loadingOverlay = rootView.findViewById(R.id.issue_menu_lateral);

		ProgressBar progressBar =
            rootView.findViewById(R.id.tarefas_loading);

		ViewUtils.tintProgressBar(context, progressBar);

		loadingOverlay.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Both branches close the fragment once the note is stored, so isEditMode is not switched
     * after an insert.
     */
    private void persistNote() {
        setLoading(true);

		// The fields are copied right before the repository call, so the stored note matches what
		// is on screen at the moment of saving.
		copyFieldsToNote(note);

		if (isEditMode) {
            NoteRepository.update(
                    getContext(),
                    note,
                    this::onSaveComplete
            );
		}
        else {
            NoteRepository.insert(
                    getContext(),
                    note,
                    this::onInsertComplete
            );
		}
	}

    private String getContentHtml() {
        // The result is what copyFieldsToNote stores; setContentFromNote parses it back with
        // FROM_HTML_MODE_LEGACY.
        return Html.toHtml(
            contentEditText.getText(),
            Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE
        );
    }

	private void setContentFromNote(Note note) {
        String html = note.getContent();

		// Legacy mode separates block elements with blank lines, which can leave newlines at the
		// end of the text.
		Spanned spanned =
            Html.fromHtml(
                html,
                Html.FROM_HTML_MODE_LEGACY
            );

        contentEditText.setText(spanned);

		Editable editable =
            contentEditText.getText();

		// Drop trailing line breaks
		while (
                editable.length() > 0 &&
                        editable.charAt(editable.length() - 1) == '\n'
        ) {
            // Example: "text\n\n" becomes "text"; empty content stops the loop at length zero.
            editable.delete(
                editable.length() - 1,
                editable.length()
		    );
        }
    }

	/**
	 * The note goes in as a Serializable, and onViewCreated casts it back to Note.
	 */
	public static Bundle createEditArguments(Note note) {
        Bundle args = new Bundle();

		args.putBoolean(ARG_IS_EDIT, true);
		args.putSerializable(ARG_NOTE, note);

		return args;
	}

	/**
	 * No note is stored; onViewCreated builds a fresh one when ARG_IS_EDIT is false.
	 */
	public static Bundle createNewArguments() {
        Bundle args = new Bundle();

		args.putBoolean(ARG_IS_EDIT, false);

		return args;
	}

	/**
	 * Runs on view creation and again when NoteOptionsListener applies a newly chosen colour,
	 * installing the toolbar as the action bar each time.
	 */
	final void applyNoteColor(int color) {
        String title = getString(R.string.edit_nota);

		setHasOptionsMenu(true);

		Toolbar toolbar =
            rootView.findViewById(R.id.xtoolbar);

		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

		ActionBar actionBar =
            ((AppCompatActivity) getActivity()).getSupportActionBar();

		if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
		}

		AppBarLayout appBarLayout =
            rootView.findViewById(R.id.appbar);

		appBarLayout.setBackgroundColor(color);

		ViewUtils.setStatusBarColor(
            getActivity(),
            ColorUtils.darken(color)
		);

		// Dark note colours get light text and light colours get dark text, so the title stays
		// readable.
		int textColorId =
            ColorUtils.isDark(color)
                ? R.color.grey_50
                : R.color.grey_900;

		int textColor =
            getResources().getColor(textColorId);

		toolbar.setTitleTextColor(textColor);

		// The navigation icon comes from setDisplayHomeAsUpEnabled above; requireNotNull guards
		// the tint call.
		FragmentUtils.requireNotNull(toolbar.getNavigationIcon())
                .setTint(textColor);

		getActivity().invalidateOptionsMenu();

		// onCreateOptionsMenu applies this, so every menu title takes the same colour as the
		// toolbar title.
		menuAction =
                menu ->
                        tintMenuTitles(
                                textColor,
                                menu
                        );
	}

	private void setupOptionsButton(View optionsButton) {
        optionsButton.setOnClickListener(
                new NoteOptionsListener(
                        this,
                        optionsButton
                )
        );
    }

	/**
	 * The fields are still empty from inflation at this point, and populateFields writes the
	 * note's values back into them right after.
	 */
	private Note createNewNote() {
        Note newNote = Note.create(false);

		copyFieldsToNote(newNote);

		return newNote;
	}

    private void populateFields(Note note) {
        titleEditText.setText(
            note.getTitle()
        );

		setContentFromNote(note);
    }

    /**
     * Changes the given note in place; the content is stored as HTML, not as plain text.
     */
    private void copyFieldsToNote(Note note) {
        String title =
            titleEditText.getText().toString();

		String contentHtml =
            getContentHtml();

		note.setTitle(title);
		note.setContent(contentHtml);
	}

    private void focusContentAfterLayout() {
        // Posting waits until the view has been laid out and attached before showKeyboardAtEnd
        // runs.
        contentEditText.post(this::showKeyboardAtEnd);
    }

	/**
	 * The colour span covers each whole title, overriding any colour the menu resource gives it.
	 */
	private static void tintMenuTitles(int color, Menu menu) {
        for (
            int index = 0;
			index < menu.size();
			index++
        ) {
            MenuItem item = menu.getItem(index);

			CharSequence title =
                item.getTitle();

			SpannableString spannable =
                new SpannableString(title);

			spannable.setSpan(
                new ForegroundColorSpan(color),
			    0,
			    spannable.length(),
			    0
		    );

			item.setTitle(spannable);
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

		if (itemId == android.R.id.home) {
            unsavedChangesGuard.handleBack();

			return true;
		}

		if (itemId == R.id.salvar) {
            saveNote();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		Bundle args =
            FragmentUtils.requireNotNull(getArguments());

		isEditMode =
            args.getBoolean(ARG_IS_EDIT, false);

		if (isEditMode) {
            note =
                (Note) args.getSerializable(ARG_NOTE);
		}
        else {
            note = createNewNote();
			focusContentAfterLayout();
		}

		populateFields(note);
		// Copying back right after filling makes the snapshot reflect the HTML round trip;
		// otherwise a note with stored HTML that toHtml writes differently would count as changed
		// without any edit.
		copyFieldsToNote(note);

		originalJson =
            new Gson().toJson(note);

		// The guard gets the unchanged check and a save callback, and the popup dismissal is
		// registered as its back interceptor.
		unsavedChangesGuard = new BackPressGuard(
                this,
                this::isUnchanged,
                this::onGuardSave
        );

        unsavedChangesGuard.setBackInterceptor(
                this::dismissPopupIfShowing
        );

		applyNoteColor(note.getColor());
	}

    @Override
    public void onCreateOptionsMenu(
        Menu menu,
        MenuInflater inflater
    ) {
        inflater.inflate(
            R.menu.menu_nota_conteudo,
            menu
	    );

		menuAction.accept(menu);
	}

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        rootView =
            inflater.inflate(
                R.layout.fragment_nota_conteudo,
                container,
                false
            );

		// The activity is kept as the context for preferences, dialogs and resources.
		context = getActivity();

		titleEditText =
            rootView.findViewById(
                R.id.nota_conteudo_titulo_edittext
            );

		// The content field sits inside an included layout, so it is looked up through that
		// container.
		contentEditText =
                rootView.findViewById(R.id.edittext_contedo_inclui)
                        .findViewById(R.id.nota_conteudo_contedo_edittext);

        ClickableLinkMethod.enableLinks(contentEditText);

        contentEditText.setMovementMethod(new ClickableLinkMethod());

		// Two watchers share the field, one for '•' and one for '-'; the bullet button toggles
		// only the '•' one.
		bulletWatcher = new BulletTextWatcher(
            contentEditText,
            '•'
		);

		contentEditText.addTextChangedListener(bulletWatcher);

        BulletTextWatcher dashWatcher =
            new BulletTextWatcher(
                contentEditText,
                '-'
		    );

		contentEditText.addTextChangedListener(dashWatcher);

        View formattingLinearLayout =
            rootView.findViewById(R.id.formatting_linear_layout);

		// The formatting bar starts hidden and appears only while the content field has focus.
		formattingLinearLayout.setVisibility(View.GONE);

        contentEditText.setOnFocusChangeListener(
			(v, hasFocus) ->
				setViewVisible(
					formattingLinearLayout,
					v,
					hasFocus
				)
		);

		// One formatter is shared by all the style and colour buttons, and each acts on
		// contentEditText.
		TextFormatter formatter =
            new TextFormatter(contentEditText);

		rootView
			.findViewById(R.id.bt_format_bold)
			.setOnClickListener(
				view ->
                        onBoldClick(
                                formatter,
                                view
                        )
			);

        rootView
			.findViewById(R.id.bt_format_italic)
			.setOnClickListener(
				view ->
                        onItalicClick(
                                formatter,
                                view
                        )
			);

		rootView
			.findViewById(R.id.bt_format_bullet)
			.setOnClickListener(this::onBulletClick);

        rootView
			.findViewById(R.id.bt_format_underline)
			.setOnClickListener(
				view ->
                        onUnderlineClick(
                                formatter,
                                view
                        )
			);

        rootView
			.findViewById(R.id.bt_format_strike)
			.setOnClickListener(
				view ->
                        onStrikeClick(
                                formatter,
                                view
                        )
			);

        rootView
			.findViewById(R.id.bt_format_symbol)
			.setOnClickListener(this::insertSymbolAtCursor);

		rootView
			.findViewById(R.id.bt_format_color)
			.setOnClickListener(
				view ->
                        showColorPicker(
                                formatter,
                                view
                        )
			);

		setupOptionsButton(
            rootView.findViewById(R.id.issue_menu_drawer)
        );

		return rootView;
	}
}
