// Build step, run by pom.xml on the packed apk. aapt 1 keeps resource type 1 for attr, but R.java
// puts the anim at 0x7f01; res/values/public.xml pins it at type 2, and this swaps types 1 and 2 in
// resources.arsc: the order of the first two type names and the ids of their type chunks. The app
// defines no attr, and no resource refers to the anim.
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public class SwapAnimType {

    public static void main(String[] args) throws Exception {
        try (FileSystem apk = FileSystems.newFileSystem(Path.of(args[0]), Map.of("noCompression", true))) {
            Path arsc = apk.getPath("resources.arsc");
            ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(arsc)).order(ByteOrder.LITTLE_ENDIAN);
            // The table header is followed by the global string pool, then the one package.
            int pkg = b.getShort(2);
            pkg += b.getInt(pkg + 4);
            int typeStrings = pkg + b.getInt(pkg + 268);
            int offsets = typeStrings + b.getShort(typeStrings + 2);
            int first = b.getInt(offsets);
            b.putInt(offsets, b.getInt(offsets + 4));
            b.putInt(offsets + 4, first);
            for (int chunk = pkg + b.getShort(pkg + 2); chunk < pkg + b.getInt(pkg + 4); chunk += b.getInt(chunk + 4)) {
                int type = b.getShort(chunk);
                // RES_TABLE_TYPE_TYPE and RES_TABLE_TYPE_SPEC_TYPE carry the type id at byte 8.
                if ((type == 0x0201 || type == 0x0202) && b.get(chunk + 8) <= 2) {
                    b.put(chunk + 8, (byte) (3 - b.get(chunk + 8)));
                }
            }
            Files.write(arsc, b.array());
        }
    }
}
