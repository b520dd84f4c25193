/*
 * Exercises the doubt list screen in the two modes its "from" extra chooses: a subject's doubts
 * for subject_id, and the logged-in user's own doubts. In subject mode it checks the banner ad and
 * the loaded rows. It also checks filtering as text is typed and the tap that starts AnswersList,
 * which the test then builds and reads. Data arrives after a request, so each test waits for the
 * RecyclerView's adapter to be set and then lays the list out so its rows exist as children.
 */
package com.privelio.tenthapp.modules.doubts.doubt_lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.inmobi.ads.InMobiBanner;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.modules.doubts.answer_lists.AnswersList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DoubtListPerSubjectTest {

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        TestApp.logInNewUser();
    }

    /**
     * Reads the text of the TextView with this id inside a row or a window.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void subjectDoubtsFilterAsTypedAndATapListsTheAnswers() {
        // as ChapterList's doubts button starts it for Maths
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoubtListPerSubject.class)
                .putExtra("subject_id", "3").putExtra("from", "subject");
        DoubtListPerSubject doubts = Robolectric.buildActivity(DoubtListPerSubject.class, intent).setup().get();
        // The ad container's first child must be a banner ad view as soon as the screen is set up.
        assertTrue(((ViewGroup) doubts.findViewById(R.id.ad_container)).getChildAt(0) instanceof InMobiBanner);
        RecyclerView list = doubts.findViewById(R.id.doubtPerSubjectRecyclerview);
        TestApp.idleUntil(() -> list.getAdapter() != null);
        // A RecyclerView has no children until it is laid out, so getChildAt needs this step.
        TestApp.laidOut(list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("2", text(list.getChildAt(0), R.id.answerCountText));
        assertEquals("Asked on : 10-Jun-2019", text(list.getChildAt(0), R.id.askedOnText));

        ((EditText) doubts.findViewById(R.id.searchEdit)).setText("RELATION");
        // Looked up and laid out again because the filter rebinds the rows.
        RecyclerView filtered = TestApp.laidOut(doubts.findViewById(R.id.doubtPerSubjectRecyclerview));
        assertEquals(1, filtered.getAdapter().getItemCount());
        assertEquals("What is the difference between a relation and a function?", text(filtered.getChildAt(0), R.id.questionsText));

        filtered.getChildAt(0).findViewById(R.id.questionsSubjectButton).performClick();
        Intent next = shadowOf(doubts).getNextStartedActivity();
        // The tapped row passes its question id on, so AnswersList loads the answers to question
        // 2.
        assertEquals("2", next.getStringExtra("question_id"));
        AnswersList answers = Robolectric.buildActivity(AnswersList.class, next).setup().get();
        RecyclerView answerList = answers.findViewById(R.id.answersRecyclerView);
        TestApp.idleUntil(() -> answerList.getAdapter() != null);
        TestApp.laidOut(answerList);
        assertEquals("What is the difference between a relation and a function?", text(answers.getWindow().getDecorView(), R.id.questionText));
        assertEquals(1, answerList.getAdapter().getItemCount());
        assertEquals("A function is a relation in which each input has exactly one output.", text(answerList.getChildAt(0), R.id.answerText));
        assertEquals("Lakshmi", text(answerList.getChildAt(0), R.id.answeredByText));
    }

    @Test
    public void yourDoubtWithNoDateIsListed() throws Exception {
        // Gives the user record a doubt whose created_at is empty; the row must still show, with
        // nothing after the date label.
        TestApp.logInNewUser().put("doubts", new JSONArray().put(new JSONObject().put("id", "9")
                .put("question", "Is one a prime?").put("created_at", "")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoubtListPerSubject.class).putExtra("from", "yourDoubts");
        RecyclerView list = Robolectric.buildActivity(DoubtListPerSubject.class, intent).setup().get()
                .findViewById(R.id.doubtPerSubjectRecyclerview);
        TestApp.idleUntil(() -> list.getAdapter() != null);
        TestApp.laidOut(list);
        assertEquals("Is one a prime?", text(list.getChildAt(0), R.id.questionsText));
        assertEquals("Asked on : ", text(list.getChildAt(0), R.id.askedOnText));
    }

    @Test
    public void yourDoubtsWithNoneShowTheEmptyText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoubtListPerSubject.class).putExtra("from", "yourDoubts");
        DoubtListPerSubject doubts = Robolectric.buildActivity(DoubtListPerSubject.class, intent).setup().get();
        // With no doubts, the only check is that the empty-state text turns visible once the
        // answer arrives.
        TestApp.idleUntil(() -> doubts.findViewById(R.id.noDoubtsText).getVisibility() == View.VISIBLE);
    }
}
