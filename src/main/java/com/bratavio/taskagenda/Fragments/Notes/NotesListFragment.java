/*
 * Lists the stored notes by title and opens the note editor from a tapped row or from the add
 * button. onCreateView sets up the toolbar, the list with its empty view, and both click
 * listeners. onResume reloads the notes from BDNote and builds a new adapter each time, so notes
 * changed in the editor show up on return. The notes field and the adapter's titles share one
 * order, and the row click depends on that order to map a position back to a note.
 */
package com.bratavio.taskagenda.Fragments.Notes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bratavio.taskagenda.Activities.ContainerFragmentsActivity;
import com.bratavio.taskagenda.BancoDados.BDNote;
import com.bratavio.taskagenda.Fragments.Notes.CadEditNotes.NoteEditFragment;
import com.bratavio.taskagenda.R;

import java.util.ArrayList;
import java.util.List;

import model.Note;
import task.reminder.FragmentUtils;

/**
 * The notes screen: the stored notes by title, a tap opens one in the note editor and the add
 * button opens it on a new note. The list is read again each time the screen shows.
 */
public class NotesListFragment extends Fragment {
    private ListView noteList;
    private List<Note> notes;

    /**
     * Whether the editor edits a note or starts a new one depends only on the arguments given
     * here.
     */
    private void openEditor(Bundle args) {
        ContainerFragmentsActivity.startFragmentActivity(getActivity(), NoteEditFragment.class.getName(), args);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaced on every resume, so a row click always maps to the list that is currently
        // shown.
        notes = new BDNote(getContext()).list();
        List<String> titles = new ArrayList<>();
        for (Note note : notes) {
            titles.add(note.getTitle());
        }
        // An empty title list makes the list show the notes_empty view instead.
        noteList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // FragmentUtils gets the item first; any item it does not handle goes to the default
        // handling.
        return FragmentUtils.handleUp(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notes, container, false);
        FragmentUtils.setUpToolbar(this, rootView, R.string.drawer_notes);

        noteList = rootView.findViewById(R.id.list_notes);
        noteList.setEmptyView(rootView.findViewById(R.id.notes_empty));
        // position indexes notes directly, since titles were added in the same order as the notes.
        noteList.setOnItemClickListener((parent, view, position, id) ->
                openEditor(NoteEditFragment.createEditArguments(notes.get(position))));
        rootView.findViewById(R.id.fab_add).setOnClickListener(v -> openEditor(NoteEditFragment.createNewArguments()));
        return rootView;
    }
}
