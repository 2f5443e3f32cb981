/*
 * Runs MetricComparator.main end to end on CSV files written into a per-test temporary directory,
 * then reads the report it writes back in. The write and compare helpers share that directory, and
 * compare turns the report into unordered blocks so that assertions ignore ordering. The tests
 * cover which classes and metrics get reported, how new classes and non-numeric values appear, and
 * that every failing run leaves no report file.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MetricComparatorTest {

    @TempDir
    Path dir;

    // Runs the program on two CSV texts and returns the report's blocks, each as a set of lines,
    // since the order of classes and metrics is not stable between runs.
    private Set<Set<String>> compare(String base, String pr) throws IOException {
        Path report = dir.resolve("report.txt");
        MetricComparator.main(new String[] {write("base.csv", base), write("pr.csv", pr), report.toString()});
        return Stream.of(Files.readString(report).split("\n\n"))
                .map(block -> Set.of(block.split("\n"))).collect(Collectors.toSet());
    }

    private String write(String name, String text) throws IOException {
        return Files.writeString(dir.resolve(name), text).toString();
    }

    @Test
    void reportsChangedMetricsOfChangedClassesOnly() throws IOException {
        // Only A's cbo changes from 3 to 5, so the expected delta is 2.0 and the header prints
        // upper-cased as CBO. Neither Same nor Empty, whose wmc is blank in both files, may
        // appear.
        assertEquals(Set.of(Set.of("Class : A", "CBO : 3 -> 5 | \u0394 : 2.0")), compare(
                "class,cbo,wmc\nA,3,4\nSame,1,1\nEmpty,1,\n",
                "class,cbo,wmc\nA,5,4\nSame,1,1\nEmpty,1,\n"));
    }

    @Test
    void comparesNewClassesAgainstZerosAndNonNumericValuesWithoutDelta() throws IOException {
        // New is absent from the base file, so its Rfc is compared with 0, giving 0 -> 2.5 with a
        // delta of 2.5. LCOM's text values get no delta.
        assertEquals(Set.of(
                Set.of("Class : A", "LCOM : low -> high"),
                Set.of("Class : New", "RFC : 0 -> 2.5 | \u0394 : 2.5")), compare(
                "class,LCOM,Rfc\nA,low,7\n",
                "class,LCOM,Rfc\nA,high,7\nNew,0,2.5\n"));
    }

    @Test
    void errorsWriteNoReport() throws IOException {
        // The real streams are kept so that the finally block restores them even if an assertion
        // fails.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        String report = dir.resolve("report.txt").toString();
        try {
            System.setOut(new PrintStream(printed, true));
            System.setErr(new PrintStream(errors, true));
            MetricComparator.main(new String[] {"base.csv", "pr.csv"});
            assertTrue(printed.toString().startsWith("Usage: java MetricComparator"));

            // Here the base path does not exist, and the failure is expected as a message on
            // standard error rather than an exception.
            MetricComparator.main(new String[] {dir.resolve("none.csv").toString(), "pr.csv", report});
            assertTrue(errors.toString().startsWith("Error: "));
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // This header has no class column, which main is expected to reject by throwing.
        String noClass = write("base.csv", "name,cbo\nA,1\n");
        assertThrows(IllegalArgumentException.class,
                () -> MetricComparator.main(new String[] {noClass, noClass, report}));
        // The listing holds only base.csv, so none of the three runs created report.txt.
        assertEquals(List.of(dir.resolve("base.csv")), Files.list(dir).toList());
    }
}
