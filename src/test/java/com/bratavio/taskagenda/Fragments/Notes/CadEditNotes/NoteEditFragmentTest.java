/*
 * Drives the note editor fragment inside ContainerFragmentsActivity under Robolectric, plus the
 * text formatter and bullet watcher on their own. Each open call builds a fresh host activity from
 * an intent or from editor arguments and stores it in the activity field, so every helper acts on
 * the most recently opened editor. The helpers find views, click and idle the main looper, save
 * through the salvar menu item, and read notes back through a new BDNote, so assertions see what
 * the database holds. Tests cover inserting and updating, the leave-confirmation dialog, HTML
 * formatting round trips, the notes list, colour and delete options, and the home-screen widget
 * limit.
 */
package com.bratavio.taskagenda.Fragments.Notes.CadEditNotes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bratavio.taskagenda.Activities.ContainerFragmentsActivity;
import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.BancoDados.BDNote;
import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Widgets.WidgetNotes.WidgetNotesProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import task.reminder.ClickableLinkMethod;
import task.reminder.ColorUtils;
import task.reminder.TextFormatter;

@RunWith(RobolectricTestRunner.class)
public class NoteEditFragmentTest {

    /**
     * Set by every open call; all helpers read views, the fragment and the menu from it, so open
     * must run before any of them.
     */
    private ContainerFragmentsActivity activity;

    private void open(Bundle args) {
        // The fragment class name and its arguments travel in the intent; the container activity
        // builds the fragment from them.
        open(ContainerFragmentsActivity.createFragmentIntent(
                RuntimeEnvironment.getApplication(), NoteEditFragment.class.getName(), args));
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(ContainerFragmentsActivity.class, intent).setup().get();
        // Idling runs posted fragment transactions, so the editor's views exist before a test
        // looks them up.
        shadowOf(getMainLooper()).idle();
    }

    private NoteEditFragment fragment() {
        // The editor is the fragment placed in R.id.container.
        return (NoteEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private EditText view(int id) {
        // The return type makes this cast to EditText, so using it with an id of any other view
        // type throws ClassCastException.
        return activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void save() {
        // clickMenuItem fires the options item as if chosen from the toolbar; the idle lets the
        // save finish.
        shadowOf(activity).clickMenuItem(R.id.salvar);
        shadowOf(getMainLooper()).idle();
    }

    private List<Note> stored() {
        // A new BDNote on each call reads the database, not the fragment's own copy.
        return new BDNote(activity).list();
    }

    private Note storedNote(String title, String text) {
        // Inserts straight through BDNote, bypassing the editor, so a test can open an existing
        // note.
        Note note = Note.create(false);
        note.setTitle(title);
        note.setContent(text);
        new BDNote(RuntimeEnvironment.getApplication()).insert(note);
        return note;
    }

    private void chooseOption(int labelId) {
        // Opens the options popup, then clicks each item whose text equals the label; nothing is
        // clicked when no item matches.
        click(R.id.issue_menu_drawer);
        ViewGroup list = (ViewGroup) fragment().popupWindow.getContentView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = (TextView) list.getChildAt(i);
            if (item.getText().toString().equals(activity.getString(labelId))) {
                item.performClick();
            }
        }
        // Runs the work the chosen option posts, such as showing a dialog or closing the screen.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void newNoteIsInsertedAndAnEditedOneUpdated() {
        open(NoteEditFragment.createNewArguments());
        view(R.id.nota_conteudo_titulo_edittext).setText("Shopping");
        view(R.id.nota_conteudo_contedo_edittext).setText("milk\nsee https://example.com");
        save();
        // A successful save finishes the host activity.
        assertTrue(activity.isFinishing());
        assertEquals(1, stored().size());
        Note note = stored().get(0);
        assertEquals("Shopping", note.getTitle());

        open(NoteEditFragment.createEditArguments(note));
        assertEquals("milk\nsee https://example.com", view(R.id.nota_conteudo_contedo_edittext).getText().toString());
        EditText content = view(R.id.nota_conteudo_contedo_edittext);
        // The URL in the content becomes a link span, and ClickableLinkMethod lets taps on it open
        // the link.
        assertEquals("https://example.com", content.getUrls()[0].getURL());
        assertTrue(content.getMovementMethod() instanceof ClickableLinkMethod);
        view(R.id.nota_conteudo_titulo_edittext).setText("Groceries");
        save();
        assertTrue(activity.isFinishing());
        assertEquals(1, stored().size());
        assertEquals("Groceries", stored().get(0).getTitle());
        // Content is stored as HTML; fromHtml strips the markup and trim drops the trailing
        // newline it adds.
        assertEquals("milk\nsee https://example.com", Html.fromHtml(stored().get(0).getContent(), 0).toString().trim());
    }

    @Test
    public void leavingAsksOnlyWhenSomethingChanged() {
        open(NoteEditFragment.createNewArguments());
        // An untouched new note closes at once, with no dialog shown.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Note note = storedNote("Ideas", "one");
        open(NoteEditFragment.createEditArguments(note));
        // The up button on an unchanged note also leaves without asking.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        open(NoteEditFragment.createEditArguments(note));
        view(R.id.nota_conteudo_contedo_edittext).setText("two");
        activity.onBackPressed();
        // Once the text changed, leaving shows the dialog and keeps the activity open until it is
        // answered.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The negative button leaves without saving, so the stored content is still "one".
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("one", Html.fromHtml(stored().get(0).getContent(), 0).toString().trim());

        open(NoteEditFragment.createEditArguments(note));
        view(R.id.nota_conteudo_contedo_edittext).setText("three");
        activity.onBackPressed();
        // The positive button saves before leaving, so the stored content becomes "three".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("three", Html.fromHtml(stored().get(0).getContent(), 0).toString().trim());
    }

    @Test
    public void formattingIsStoredAsHtmlAndReadBack() {
        open(NoteEditFragment.createNewArguments());
        EditText content = view(R.id.nota_conteudo_contedo_edittext);
        content.setText("bold ital und strike red\nitem");
        // Each pair selects one word of the text: "bold" 0 to 4, "ital" 5 to 9, "und" 10 to 13 and
        // "strike" 14 to 20, each given its own style.
        int[][] ranges = {{0, 4}, {5, 9}, {10, 13}, {14, 20}};
        int[] buttons = {R.id.bt_format_bold, R.id.bt_format_italic, R.id.bt_format_underline, R.id.bt_format_strike};
        for (int i = 0; i < buttons.length; i++) {
            content.setSelection(ranges[i][0], ranges[i][1]);
            click(buttons[i]);
        }
        // Selects "red", at 21 to 24, for the colour pick.
        content.setSelection(21, 24);
        // Read before picking, so the expected list after the pick is the chosen colour first,
        // then the previous first entry.
        List<Integer> recent = NotesPrefs.getRecentColors(activity);
        click(R.id.bt_format_color);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewWithTag(0xFF43A047).performClick();
        assertEquals(Arrays.asList(0xFF43A047, recent.get(0)), NotesPrefs.getRecentColors(activity));

        // The caret goes to the end of "item"; the bullet button marks that line, the appended
        // newline starts a new bulleted line, and the symbol button adds its string after "next".
        content.setSelection(content.length());
        click(R.id.bt_format_bullet);
        content.getText().append("\n");
        content.getText().append("next");
        click(R.id.bt_format_symbol);
        view(R.id.nota_conteudo_titulo_edittext).setText("Styled");
        save();

        String html = stored().get(0).getContent();
        // Strikethrough and colour are written as styled spans, so only their distinctive tails
        // are checked.
        for (String part : new String[]{"<b>bold</b>", "<i>ital</i>", "<u>und</u>",
                "line-through;\">strike</span>", "color:#43A047;\">red</span>"}) {
            assertTrue(html, html.contains(part));
        }
        open(NoteEditFragment.createEditArguments(stored().get(0)));
        Editable text = view(R.id.nota_conteudo_contedo_edittext).getText();
        assertEquals("bold ital und strike red\n• item\n• next" + activity.getString(R.string.symbol_virgula), text.toString());
        // Serialising the reloaded text with the same flag gives back the stored string exactly,
        // so loading loses no formatting.
        assertEquals(html, Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE));
    }

    /** The titles the notes screen lists once it shows again. */
    private static List<Object> listed(ActivityController<ContainerFragmentsActivity> notes) {
        // Pausing and resuming the list screen lets it reload, so the adapter reflects notes saved
        // since it was built.
        notes.pause().resume();
        ListView list = notes.get().findViewById(R.id.list_notes);
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(list.getAdapter().getItem(i));
        }
        return titles;
    }

    @Test
    public void notesScreenFromTheDrawerListsWhatTheEditorSavesAndDeletes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records started activities without running them, so the notes screen is
        // built from the captured intent.
        main.findViewById(R.id.buttonNotes).performClick();
        ActivityController<ContainerFragmentsActivity> notes =
                Robolectric.buildActivity(ContainerFragmentsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // With no notes stored, the empty-state view is shown.
        assertTrue(notes.get().findViewById(R.id.notes_empty).isShown());
        for (String title : new String[]{"Shopping", "Trip"}) {
            // The add button starts an editor intent; open builds it, so activity now points at
            // the editor.
            notes.get().findViewById(R.id.fab_add).performClick();
            open(shadowOf(notes.get()).getNextStartedActivity());
            view(R.id.nota_conteudo_titulo_edittext).setText(title);
            save();
        }
        assertEquals(Arrays.asList("Shopping", "Trip"), listed(notes));

        ListView list = notes.get().findViewById(R.id.list_notes);
        // Clicking position 0 opens the editor on "Shopping", renamed to "Groceries" in the same
        // list slot.
        list.performItemClick(null, 0, 0);
        open(shadowOf(notes.get()).getNextStartedActivity());
        view(R.id.nota_conteudo_titulo_edittext).setText("Groceries");
        save();
        assertEquals(Arrays.asList("Groceries", "Trip"), listed(notes));
        // Position 1 is "Trip", deleted through the options menu and the confirmation dialog.
        list.performItemClick(null, 1, 1);
        open(shadowOf(notes.get()).getNextStartedActivity());
        chooseOption(R.string.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Groceries"), listed(notes));
    }

    @Test
    public void optionsChangeTheColorAndDeleteTheNote() {
        open(NoteEditFragment.createEditArguments(storedNote("Colors", "x")));
        chooseOption(R.string.note_color);
        // The colour dialog's swatches are tagged with their ARGB value; choosing one recolours
        // the app bar and sets a darker status bar.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewWithTag(0xFF455A64).performClick();
        assertEquals(0xFF455A64, ((ColorDrawable) activity.findViewById(R.id.appbar).getBackground()).getColor());
        assertEquals(ColorUtils.darken(0xFF455A64), activity.getWindow().getStatusBarColor());
        // After the idle, the save item's title carries a ForegroundColorSpan with the grey_50
        // colour.
        shadowOf(getMainLooper()).idle();
        int light = activity.getColor(R.color.grey_50);
        Toolbar toolbar = activity.findViewById(R.id.xtoolbar);
        Spanned save = (Spanned) toolbar.getMenu().findItem(R.id.salvar).getTitle();
        assertEquals(light, save.getSpans(0, save.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        save();
        // Saving stores the chosen colour with the note.
        assertEquals(0xFF455A64, stored().get(0).getColor());

        open(NoteEditFragment.createEditArguments(stored().get(0)));
        chooseOption(R.string.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(stored().isEmpty());

        // Deleting a note that was never saved still asks, then closes with nothing stored.
        open(NoteEditFragment.createNewArguments());
        chooseOption(R.string.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void homeScreenNeedsASavedNoteAndAFreeSlot() {
        open(NoteEditFragment.createNewArguments());
        chooseOption(R.string.add_to_home_screen);
        // An unsaved note cannot be added, so no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        // Two notes widgets are placed first; adding a saved note then shows a prompt whose title
        // is limit_reached_title formatted with 2.
        shadowOf(AppWidgetManager.getInstance(activity)).createWidgets(WidgetNotesProvider.class, R.layout.widget_notes, 2);
        open(NoteEditFragment.createEditArguments(storedNote("Pinned", "x")));
        chooseOption(R.string.add_to_home_screen);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.limit_reached_title, 2), ((TextView) prompt.findViewById(R.id.dialog_title)).getText().toString());
    }

    @Test
    public void formatterTogglesOnlyWhenTheWholeSelectionHasTheStyle() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText("abcdef");
        TextFormatter formatter = new TextFormatter(editText);
        // Bolding 0 to 3, then 2 to 5, where the selection is only partly bold, leaves one span
        // ending at 5; bolding 1 to 4, wholly bold, then removes it there, leaving "a" and "e"
        // bold.
        editText.setSelection(0, 3);
        formatter.toggleBold();
        editText.setSelection(2, 5);
        formatter.toggleBold();
        StyleSpan[] spans = editText.getText().getSpans(0, 6, StyleSpan.class);
        assertEquals(1, spans.length);
        assertEquals(5, editText.getText().getSpanEnd(spans[0]));
        editText.setSelection(1, 4);
        formatter.toggleBold();
        assertEquals("<p dir=\"ltr\"><b>a</b>bcd<b>e</b>f</p>\n", Html.toHtml(editText.getText(), 0));
        editText.setSelection(0, 6);
        // All six letters turn blue; applying colour 0 to 2 to 3 then removes the colour from "c"
        // only, splitting the blue span around it.
        formatter.applyColor(0xFF0000FF);
        editText.setSelection(2, 3);
        formatter.applyColor(0);
        assertEquals("<p dir=\"ltr\"><b><span style=\"color:#0000FF;\">a</span></b><span style=\"color:#0000FF;\">b</span>c"
                + "<span style=\"color:#0000FF;\">d</span><b><span style=\"color:#0000FF;\">e</span></b>"
                + "<span style=\"color:#0000FF;\">f</span></p>\n", Html.toHtml(editText.getText(), 0));
    }

    @Test
    public void bulletsContinueEndAndToggleOverLines() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        // With '-' as bullet, selecting 0 to 3 spans lines "a" and "b", which gain "- "; 2 to 9
        // spans all three lines, and only "c" gains one; a selection over all bulleted lines
        // removes every bullet.
        BulletTextWatcher watcher = new BulletTextWatcher(editText, '-');
        editText.addTextChangedListener(watcher);
        editText.setText("a\nb\nc");
        editText.setSelection(0, 3);
        watcher.toggleBullets();
        assertEquals("- a\n- b\nc", editText.getText().toString());
        editText.setSelection(2, 9);
        watcher.toggleBullets();
        assertEquals("- a\n- b\n- c", editText.getText().toString());
        editText.setSelection(0, 11);
        watcher.toggleBullets();
        assertEquals("a\nb\nc", editText.getText().toString());

        editText.setText("- a");
        // A newline after a bulleted line continues the list with "- "; a newline on that empty
        // bullet line removes the bullet and ends the list.
        editText.getText().insert(3, "\n");
        assertEquals("- a\n- ", editText.getText().toString());
        editText.getText().insert(6, "\n");
        assertEquals("- a\n", editText.getText().toString());
    }
}
