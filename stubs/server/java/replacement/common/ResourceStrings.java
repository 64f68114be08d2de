package replacement.common;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the app's string resources (every res/values/*.xml) so that the replacement servers serve
 * the very paths the app builds from its R.string.url_* / im_* names.
 */
public final class ResourceStrings {

    private final File valuesDir;
    private final Map<String, String> strings = new LinkedHashMap<String, String>();

    private ResourceStrings(File valuesDir) {
        this.valuesDir = valuesDir;
    }

    /** Reads every values/*.xml under the given directory (res/values, or res). */
    public static ResourceStrings load(File dir) {
        File values = dir;
        if (new File(dir, "values").isDirectory()) {
            values = new File(dir, "values");
        }
        ResourceStrings result = new ResourceStrings(values);
        File[] files = values.listFiles();
        if (files == null) {
            throw new IllegalStateException("no resource directory at " + values.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".xml")) {
                result.read(file);
            }
        }
        return result;
    }

    /**
     * Finds res/values: the system property "replacement.res" when set, else src/main/res/values
     * in the working directory or one of its parents.
     */
    public static File findValuesDir() {
        String configured = System.getProperty("replacement.res");
        if (configured != null && !configured.isEmpty()) {
            return new File(configured);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, "src/main/res/values");
            if (candidate.isDirectory()) {
                return candidate;
            }
            dir = dir.getParentFile();
        }
        throw new IllegalStateException("src/main/res/values not found from " + System.getProperty("user.dir"));
    }

    private void read(File file) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            Document document = factory.newDocumentBuilder().parse(file);
            NodeList nodes = document.getElementsByTagName("string");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                String name = element.getAttribute("name");
                if (!name.isEmpty()) {
                    strings.put(name, unescape(element.getTextContent()));
                }
            }
        } catch (Exception e) {
            System.out.println("[res] skipped " + file.getName() + ": " + e.getMessage());
        }
    }

    /** aapt's string escapes: \' \" \\ \n \t and surrounding quotes. */
    static String unescape(String text) {
        String value = text.trim();
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                switch (next) {
                    case 'n':
                        builder.append('\n');
                        break;
                    case 't':
                        builder.append('\t');
                        break;
                    default:
                        builder.append(next);
                }
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public String get(String name) {
        return strings.get(name);
    }

    public Map<String, String> all() {
        return strings;
    }

    public File valuesDir() {
        return valuesDir;
    }
}
