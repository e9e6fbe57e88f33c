/** Stand-in for the in-house framework's package scanner: classes of a package and its sub-packages, from directories and jars. */
package com.mumu.walnut.basicservice.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class PackageUtil {

    /** filter 为 null 时返回全部 */
    public static Set<Class<?>> getPackageClasses(String pkg, Predicate<Class<?>> filter) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        String path = pkg.replace('.', '/');
        Set<String> names = new LinkedHashSet<String>();
        try {
            Enumeration<URL> urls = cl.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String n = entries.nextElement().getName();
                        if (n.startsWith(path + "/") && n.endsWith(".class")) {
                            names.add(n);
                        }
                    }
                } else {
                    Path root = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(p -> p.toString().endsWith(".class"))
                                .forEach(p -> names.add(path + "/" + root.relativize(p).toString().replace(File.separatorChar, '/')));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
        Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
        for (String n : names) {
            try {
                Class<?> c = Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, cl);
                if (filter == null || filter.test(c)) {
                    classes.add(c);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                // 无法加载的类跳过
            }
        }
        return classes;
    }
}
