/*
 * Loads a properties file into a Commons Configuration object and returns it, with auto-save
 * turned on so that every property changed through that object is written straight back to the
 * same file. The class cannot be instantiated and exposes only this static loader; any failure is
 * logged and reported as null.
 */
package io.telvilin.util;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.FileBasedConfiguration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.logging.log4j.LogManager;

public class ConfigurationUtil {
    private static Configuration configuration;

    /**
     * The private constructor blocks instantiation, so only the static method is used.
     */
    private ConfigurationUtil() {

    }

    @SuppressWarnings("unchecked")
    public static Configuration getConfiguration(String path) {
        try {
            //从指定路径的属性文件读取配置,修改后自动保存
            Parameters params = new Parameters();
            // The builder resolves the given file name and parses it in Java properties format.
            FileBasedConfigurationBuilder<FileBasedConfiguration> builder =
                    new FileBasedConfigurationBuilder<FileBasedConfiguration>(PropertiesConfiguration.class)
                            .configure(params.properties()
                                    .setFileName(path));
            // With auto-save on, each setProperty or clearProperty on the returned object rewrites
            // the file.
            builder.setAutoSave(true);
            // Kept in a static field, so each call replaces the last loaded configuration.
            configuration = builder.getConfiguration();
        } catch (Exception ex) {
            LogManager.getLogger().error(ex.toString());
            // On failure null is returned, never the configuration of an earlier path.
            return null;
        }
        return configuration;
    }
}
