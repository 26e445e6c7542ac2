import io.telvilin.util.MathUtil;
import io.telvilin.util.RongLianUtil;
import io.telvilin.util.WeChatUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * The library in use, against the running stand-ins. Arguments: telephone code lat1 lng1 lat2 lng2
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // WeChatUtil caches its tokens in the settings file, so it works on a copy.
        Path config = Files.copy(Path.of("config/wechat.properties"), Path.of("target/wechat.properties"), StandardCopyOption.REPLACE_EXISTING);
        System.out.println("WeChat init: " + WeChatUtil.init(config.toString()));
        System.out.println("access token: " + WeChatUtil.getAccessToken(false));
        System.out.println("createMenu: " + WeChatUtil.createMenu("{\"button\":[{\"type\":\"click\",\"name\":\"Hello\",\"key\":\"HELLO\"}]}"));
        System.out.println("getMenu: " + WeChatUtil.getMenu());
        System.out.println("RongLian init: " + RongLianUtil.init("config/ronglian.properties"));
        System.out.println("sendSMS: " + RongLianUtil.sendSMS(args[0], args[1], "5"));
        System.out.println("distance (m): " + MathUtil.getEarthDistance(Double.parseDouble(args[2]), Double.parseDouble(args[3]),
                Double.parseDouble(args[4]), Double.parseDouble(args[5])));
    }
}
