// Build tool: rewrites support-library references in a jar to androidx (jetifier), for Glide 3 and rxlifecycle.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.HashSet;
import java.util.List;

public class Jet {
    public static void main(String[] args) throws Exception {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, false, null);
        processor.transform2(new HashSet<>(List.of(new FileMapping(new File(args[0]), new File(args[1])))), false, false);
    }
}
