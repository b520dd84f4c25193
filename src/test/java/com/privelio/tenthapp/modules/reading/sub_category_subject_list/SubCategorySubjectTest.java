/*
 * Drives the division screen from its start intent to the chapter list of one chosen division. The
 * test builds the launch intent by hand. The divisions go in as a JSON array string and the
 * subject's fields as string extras. It lays out the division list and clicks the second row's
 * button, then captures the intent that click starts and builds ChapterList from it. So one test
 * checks both what the division screen passes on and what the chapter screen loads from those
 * extras.
 */
package com.privelio.tenthapp.modules.reading.sub_category_subject_list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.modules.reading.chapter_list.ChapterList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubCategorySubjectTest {

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        TestApp.logInNewUser();
    }

    @Test
    public void listsDivisionsAndOpensTheChapterListOfTheTappedOne() {
        // as SubjectsHomeAdapter starts it for Science, whose subject_v9 row has two divisions
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubCategorySubject.class)
                .putExtra("subcategory", "[{\"subject_division_id\":\"4\",\"subject_division_name\":\"Physics\","
                        + "\"subject_division_image_name\":\"science\"},{\"subject_division_id\":\"5\","
                        + "\"subject_division_name\":\"Chemistry\",\"subject_division_image_name\":\"science\"}]")
                .putExtra("subjectId", "4").putExtra("subjectName", "Science").putExtra("subjectCost", "79")
                .putExtra("subjectPaymentId", "4").putExtra("subjectImageName", "science");
        SubCategorySubject screen = Robolectric.buildActivity(SubCategorySubject.class, intent).setup().get();
        RecyclerView divisions = TestApp.laidOut(screen.findViewById(R.id.subCategoryRecyclerView));
        assertEquals(2, divisions.getAdapter().getItemCount());
        // getChildAt only returns rows once the RecyclerView has been measured and laid out, which
        // is why the list goes through TestApp.laidOut first; row 1 is the second array entry, so
        // the rows follow the JSON order.
        assertEquals("Chemistry", ((TextView) divisions.getChildAt(1).findViewById(R.id.subCategoryText)).getText().toString());

        divisions.getChildAt(1).findViewById(R.id.subCategoryButton).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChapterList.class.getName(), next.getComponent().getClassName());
        // The tapped division's id is sent as subjectDivisionId while the subject's own id travels
        // separately as subjectId, so the two extras must not be confused when the intent is
        // built.
        assertEquals("5", next.getStringExtra("subjectDivisionId"));
        assertEquals("4", next.getStringExtra("subjectId"));

        ChapterList list = Robolectric.buildActivity(ChapterList.class, next).setup().get();
        // The chapter adapter is still null right after setup, so the test waits for it before
        // laying out; laying out earlier would find no rows to read.
        TestApp.idleUntil(() -> ((RecyclerView) list.findViewById(R.id.chapterListRecyclerView)).getAdapter() != null);
        RecyclerView chapters = TestApp.laidOut(list.findViewById(R.id.chapterListRecyclerView));
        assertEquals(2, chapters.getAdapter().getItemCount());
        assertEquals("Atoms and Molecules", ((TextView) chapters.getChildAt(0).findViewById(R.id.chapterTitleText)).getText().toString());
        // The title joins the subject name and the division name from the extras with " - "
        // between them, here Science and Chemistry.
        assertEquals("Science - Chemistry", ((TextView) list.findViewById(R.id.titleText)).getText().toString());
    }
}
