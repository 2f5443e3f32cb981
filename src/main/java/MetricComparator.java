/*
 * Reads two CSV files of per-class metrics, keeps six metric columns keyed by the class column,
 * and writes a text report of each class in the second file whose values differ from the first.
 * main reads both files through readCsv, passes the two maps to compareMetrics, and writes the
 * returned lines to the output path. Classes found only in the first file are never reported, and
 * a class absent from it is compared against "0" for every metric.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MetricComparator {

    /**
     * Names are lowercase because header cells are lowercased before matching, so a "CBO" column
     * also qualifies; the report's metric order follows Set.of iteration, which is unspecified.
     */
    private static final Set<String> METRICS_TO_COMPARE = Set.of(
        "cbo", "wmc", "rfc", "dit", "noc", "lcom"
    );

    public static void main(String[] args) {
        if (args.length < 3) {
            System.out.println("Usage: java MetricComparator <base_csv> <pr_csv> <output_file>");
            return;
        }

        String baseCsvPath = args[0];
        String prCsvPath = args[1];
        String outputFilePath = args[2];

        try {
            Map<String, Map<String, String>> baseMetrics = readCsv(baseCsvPath);
            Map<String, Map<String, String>> prMetrics = readCsv(prCsvPath);

            List<String> comparisonResults = compareMetrics(baseMetrics, prMetrics);

            Files.write(Paths.get(outputFilePath), comparisonResults);
            System.out.println("Comparison complete. Results written to " + outputFilePath);

        } catch (IOException e) {
            System.err.println("Error: " + e.getMessage());
        }
    }

    private static Map<String, Map<String, String>> readCsv(String filePath) throws IOException {
        Map<String, Map<String, String>> metrics = new HashMap<>();
        try (BufferedReader br = Files.newBufferedReader(Paths.get(filePath))) {
            String header = br.readLine();
            String[] headers = header.split(",");

            // The key is the first column named exactly "class", matched case-sensitively, unlike
            // the metric names; -1 marks it as not found.
            int classIndex = -1;
            for (int i = 0; i < headers.length; i++) {
                if (headers[i].equals("class")) {
                    classIndex = i;
                    break;
                }
            }

            if (classIndex == -1) {
                throw new IllegalArgumentException("'class' column not found in CSV");
            }

            String line;
            while ((line = br.readLine()) != null) {
                // A limit of -1 keeps trailing empty fields, so "A,3," yields ["A","3",""] and
                // each header still has a slot.
                String[] values = line.split(",", -1);
                String className = values[classIndex];
                Map<String, String> classMetrics = new HashMap<>();

                for (int i = 0; i < headers.length; i++) {
                    if (METRICS_TO_COMPARE.contains(headers[i].toLowerCase())) {
                        classMetrics.put(headers[i].toLowerCase(), values[i]);
                    }
                }
                // If a class appears on several rows, only its last row is kept.
                metrics.put(className, classMetrics);
            }
        }
        return metrics;
    }

    private static List<String> compareMetrics(Map<String, Map<String, String>> baseMetrics, Map<String, Map<String, String>> prMetrics) {
        List<String> results = new ArrayList<>();

        for (String className : prMetrics.keySet()) {
            Map<String, String> prClassMetrics = prMetrics.get(className);
            // A class missing from the base file gets an empty map, so each of its metrics
            // compares against "0".
            Map<String, String> baseClassMetrics = baseMetrics.getOrDefault(className, new HashMap<>());
            List<String> classResults = new ArrayList<>();

            // Missing metrics count as "0"
            for (String metric : METRICS_TO_COMPARE) {
                String prValue = prClassMetrics.getOrDefault(metric, "0");
                String baseValue = baseClassMetrics.getOrDefault(metric, "0");

                // Values are compared as raw strings, so "3" and "3.0" count as a change and print
                // a delta of 0.0.
                if (!baseValue.equals(prValue)) {
                    try {
                        // For example, base "3" and new "5.5" give "CBO : 3 -> 5.5 | Δ : 2.5"; a
                        // value that does not parse, such as "", falls back to the form without a
                        // delta.
                        double delta = Double.parseDouble(prValue) - Double.parseDouble(baseValue);
                        classResults.add(String.format("%s : %s -> %s | \u0394 : %.1f",
                                metric.toUpperCase(), baseValue, prValue, delta));
                    } catch (NumberFormatException e) {
                        classResults.add(String.format("%s : %s -> %s",
                                metric.toUpperCase(), baseValue, prValue));
                    }
                }
            }

            // A class with changes gets a header line, its changed metrics and a blank separator
            // line; unchanged classes add nothing, and classes come out in HashMap order.
            if (!classResults.isEmpty()) {
                results.add("Class : " + className);
                results.addAll(classResults);
                results.add("");
            }
        }

        return results;
    }
}
