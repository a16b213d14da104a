/*
 * Holds the application's state, set up in two steps. init loads the bundled init.properties
 * (version name and tool class lists) and then the user configuration. start clears the SOCKS
 * system properties, sets DNS cache lifetimes, creates the ProxyManager, builds tools from the
 * configured class names and plugin providers, and then calls update on each one. start depends on
 * init for the tool class lists. Without init, both lists are null and no configured tools load.
 * One shared instance is stored through setInstance and getInstance. In this class, status, error
 * and options print to standard error.
 */
package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.nativesupport.NativeLibrary;
import com.xk72.charles.nativesupport.NativeUtils;
import com.xk72.charles.tools.ToolProvider;
import com.xk72.charles.tools.lib.Tool;
import com.xk72.lib.DelegatingResourceBundle;

import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class CharlesContext
{
  /**
   * The leading "~" is replaced with user.home by expandHome.
   */
  private static final String userConfigPath = "~/.charles.config";
  /**
   * Appended to the APPDATA directory, and used only on Windows.
   */
  private static final String windowsConfigPath = "\\Charles\\charles.config";

  /**
   * Set by loadConfig. It is non-null once loadConfig returns normally, because it falls back to a
   * default configuration.
   */
  private CharlesConfiguration configuration;

  private String versionName;
  private String userToolsClasses;
  private String proxyToolsClasses;
  /**
   * Holds only real tools, in load order: proxy tools, then user tools, then plugin tools.
   * userTools and proxyTools can also hold null separators.
   */
  private List allTools;
  private List userTools;
  private List proxyTools;
  private ProxyManager proxyManager;

  /**
   * Stays null until setInstance is called; testInstance does not set it.
   */
  private static CharlesContext instance;
  private ResourceBundle bundle;

  // tool classes are constructed with the context as their only argument
  private static final Class[] constructorParamTypes = new Class[]{CharlesContext.class};

  protected CharlesContext()
  {
  }

  public void init()
  {
    status("Loading Configuration");
    loadInitProperties();

    status("Loading Preferences");
    loadConfig();
  }

  public void start()
  {
    if (System.getProperties().containsKey("socksProxyHost"))
    {
      System.getProperties().remove("socksProxyHost");
    }
    if (System.getProperties().containsKey("socksProxyPort"))
    {
      System.getProperties().remove("socksProxyPort");
    }
    // Successful DNS lookups are cached for 60 seconds and failed lookups for 2 seconds.
    Security.setProperty("networkaddress.cache.ttl", "60");
    Security.setProperty("networkaddress.cache.negative.ttl", "2");

    // Created before loadTools, so getProxyManager already returns it while tools are being
    // constructed and initialised.
    proxyManager = new ProxyManager(this);
    proxyManager.initialize();

    status("Loading Tools");
    loadTools();

    status("Starting Tools");
    // Runs only after every tool has been constructed and initialised.
    updateTools();

    status("Ready");
  }

  /**
   * Runs init but not start, so proxyManager and the tool lists stay null.
   */
  public static CharlesContext testInstance()
  {
    CharlesContext testContext = new CharlesContext();
    testContext.init();
    return testContext;
  }

  public static void setInstance(CharlesContext anInstance)
  {
    instance = anInstance;
  }

  public static CharlesContext getInstance()
  {
    return instance;
  }

  public ProxyManager getProxyManager()
  {
    return proxyManager;
  }

  public void error(Throwable e)
  {
    e.printStackTrace();
  }

  public void error(String s)
  {
    System.err.println(s);
  }

  public void status(String s)
  {
    System.err.println(s);
  }

  public int options(String title, String message, int messageType, String[] options, String initialValueDescription)
  {
    System.err.println(title);
    System.err.println(message);
    System.err.println("WARNING: options not supported without GUI");
    // Always returns -1 here, meaning no option was chosen.
    return -1;
  }

  private static void initTool(final Tool tool)
  {
    tool.init();
  }

  /**
   * Splits on commas and spaces. Each class needs a public constructor that takes a
   * CharlesContext. A "-" adds a null separator to the returned list but not to allTools. A class
   * that fails to load is logged and left out. For example, "a.A, -, b.B" with b.B failing gives
   * [A, null]. allTools must already exist.
   */
  private List loadToolClasses(String toolClasses)
  {
    List tools = new ArrayList();

    if (toolClasses != null)
    {
      for (StringTokenizer st = new StringTokenizer(toolClasses, ", "); st.hasMoreTokens();)
      {
        String className = st.nextToken();
        if (className.equals("-"))
        {
          tools.add(null);
        }
        else
        {
          try
          {
            Class toolClass = Class.forName(className);
            Constructor constructor = toolClass.getConstructor(constructorParamTypes);
            Tool tool = (Tool) constructor.newInstance(new Object[] {this});
            initTool(tool);
            tools.add(tool);
            allTools.add(tool);
          }
          catch (Exception e)
          {
            Throwable cause = e;
            if (e instanceof InvocationTargetException)
            {
              // Constructor.newInstance wraps exceptions thrown inside the tool constructor, so
              // the cause is unwrapped to log the real error.
              cause = ((InvocationTargetException) cause).getCause();
            }
            error("Failed to load tool class \"" + className + "\": " + cause);
            cause.printStackTrace();
          }
        }
      }
    }
    return tools;
  }

  private void loadTools()
  {
    // Reset first, because loadToolClasses and the plugin loop below both append to it.
    allTools = new ArrayList();

    proxyTools = loadToolClasses(proxyToolsClasses);
    userTools = loadToolClasses(userToolsClasses);

    // append tools from PluginRegistry
    List pluginToolProviders = PluginRegistry.getToolProviders();
    if (!pluginToolProviders.isEmpty())
    {
      // When any plugin provider exists, a single null separator is placed before all plugin
      // tools.
      userTools.add(null);
    }
    for (Iterator it = pluginToolProviders.iterator(); it.hasNext();)
    {
      ToolProvider toolProvider = (ToolProvider) it.next();
      {
        try
        {
          for (Iterator jt = toolProvider.getTools().iterator(); jt.hasNext();)
          {
            final Tool tool = (Tool) jt.next();

            // A provider may return null entries. These stay in userTools as separators but are
            // neither initialised nor added to allTools. If a provider throws, the tools it has
            // already added are kept.
            if (tool != null)
            {
              initTool(tool);
            }
            userTools.add(tool);
            if (tool != null)
            {
              allTools.add(tool);
            }
          }
        }
        catch (Exception e)
        {
          error("Failed to initialise tool provider \"" + toolProvider.getClass().getName() + "\": " + e);
          e.printStackTrace();
        }
      }
    }
  }

  private void updateTools()
  {
    for (Iterator i = allTools.iterator(); i.hasNext();)
    {
      Tool tool = (Tool) i.next();
      // allTools holds no nulls. An exception from update is not caught, so the remaining tools
      // are not updated.
      tool.update();
    }
  }

  /**
   * Picks the configuration format for both reading and writing: XML when java.beans.XMLEncoder
   * can be loaded, Java serialization otherwise.
   */
  public static boolean canUseXMLEncoder()
  {
    try
    {
      Class.forName("java.beans.XMLEncoder");
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * The candidate list is never empty. Loading prefers the first candidate that exists, while
   * saving always uses the first one. For example, on Windows with no file under APPDATA but an
   * existing ~/.charles.config, the config is loaded from the home file and saved under APPDATA.
   */
  private static String findConfigPath(boolean preferExisting)
  {
    List candidates = configCandidates();
    if (preferExisting)
    {
      for (Iterator it = candidates.iterator(); it.hasNext();)
      {
        String candidatePath = (String) it.next();
        File candidate = new File(candidatePath);
        if (candidate.exists())
        {
          return candidatePath;
        }
      }
      return (String) candidates.get(0);
    }
    return (String) candidates.get(0);
  }

  private static List configCandidates()
  {
    List candidates = new ArrayList();
    // The charles.config system property, when set, becomes the only candidate.
    if (System.getProperty("charles.config") != null)
    {
      candidates.add(expandHome(System.getProperty("charles.config")));
    }
    else
    {
      if (NativeLibrary.isWindows())
      {
        String appData;
        try
        {
          appData = System.getenv("APPDATA");
        }
        catch (Throwable t)
        {
          // Used if System.getenv throws.
          appData = NativeUtils.getEnv("APPDATA");
        }
        if (appData != null)
        {
          candidates.add(appData + windowsConfigPath);
        }
      }
      candidates.add(expandHome(userConfigPath));
    }
    return candidates;
  }

  /**
   * Only a leading "~" is replaced. For example, "~/x" becomes user.home followed by "/x".
   */
  private static String expandHome(String path)
  {
    if (path.startsWith("~"))
    {
      path = System.getProperty("user.home") + path.substring(1);
    }
    return path;
  }

  /**
   * Returns null when Java deserialization fails, after printing the error. loadConfig treats null
   * as a signal to try the next fallback.
   */
  private CharlesConfiguration readConfig(String path)
  {
    if (canUseXMLEncoder())
    {
      return new XmlConfigCodec(this).decode(path);
    }
    else
    {
      try (ObjectInputStream ois = new ConfigObjectInputStream(this, new BufferedInputStream(new FileInputStream(path))))
      {
        return (CharlesConfiguration) ois.readObject();
      }
      catch (Exception e)
      {
        System.err.println(e);
      }
    }
    return null;
  }

  private void loadConfig()
  {
    String path = findConfigPath(true);
    System.out.println("LOAD CONFIG: " + new File(path).getAbsolutePath());

    // The plugin class loader is made the thread's context loader while decoding, so classes
    // resolved through that loader can come from plugins. It is restored in the finally block even
    // if reading throws.
    ClassLoader originalContextLoader = Thread.currentThread().getContextClassLoader();
    ClassLoader pluginLoader = PluginRegistry.getPluginClassLoader();
    try
    {
      if (pluginLoader != null)
      {
        Thread.currentThread().setContextClassLoader(pluginLoader);
      }
      configuration = readConfig(path);
      if (configuration == null)
      {
        // Second attempt: a charles.config file relative to the working directory.
        path = "charles.config";
        configuration = readConfig(path);
      }
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(originalContextLoader);
    }

    // If both reads fail, a default configuration is used and filled from legacy properties. Those
    // come from the charles.properties system property or a file of that name in the working
    // directory. If that file is missing, the error is printed and the defaults are kept.
    if (configuration == null)
    {
      configuration = new CharlesConfiguration();

      path = System.getProperty("charles.properties");
      if (path == null)
      {
        path = "charles.properties";
      }

      Properties props = new java.util.Properties();
      try (FileInputStream in = new FileInputStream(path))
      {
        props.load(in);
        configuration.loadLegacyProperties(props);
      }
      catch (IOException e)
      {
        System.err.println(e);
      }
    }
  }

  public void saveConfig()
  {
    String path = findConfigPath(false);
    System.out.println("SAVE CONFIG: " + new File(path).getAbsolutePath());

    try
    {
      final File file = new File(path);
      if (file.getParentFile() != null)
      {
        if (!file.getParentFile().exists())
        {
          boolean created = file.getParentFile().mkdirs();
          // A failure here is only printed; the write that follows then fails and is reported in
          // the catch block below.
          if (!created)
          {
            System.err.println("Failed to create configuration file parent directories for: " + file);
          }
        }
      }
      if (canUseXMLEncoder())
      {
        XmlConfigCodec codec = new XmlConfigCodec(this);
        try (XMLEncoder xe = new ConfigXmlEncoder(codec, new BufferedOutputStream(new FileOutputStream(file))))
        {
          xe.writeObject(configuration);
        }
      }
      else
      {
        // Written as a plain serialized stream, which readConfig reads back through
        // ConfigObjectInputStream.
        try (ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file))))
        {
          os.writeObject(configuration);
        }
      }
    }
    catch (Exception e)
    {
      error("Failed to save the Charles configuration file. Please check the Error Log.");
      System.err.println("Failed to save Charles configuration: " + e);
    }
  }

  private void loadInitProperties()
  {
    Properties props = new java.util.Properties();
    try
    {
      props.load(getClass().getResourceAsStream("/com/xk72/charles/init.properties"));
    }
    catch (IOException e)
    {
      // An I/O failure reading the bundled resource becomes an InternalError, which stops init.
      throw new InternalError(e.toString());
    }

    // A missing key leaves its field null. A null tool list then yields an empty list in
    // loadToolClasses.
    versionName = props.getProperty("charlesVersion");
    userToolsClasses = props.getProperty("userTools");
    proxyToolsClasses = props.getProperty("proxyTools");
  }

  public ResourceBundle getBundle()
  {
    // Created on the first call and reused afterwards.
    if (bundle == null)
    {
      bundle = new DelegatingResourceBundle(ResourceBundle.getBundle("com.xk72.charles.strings"));
    }
    return bundle;
  }

  /**
   * Null until start has run loadTools.
   */
  public List getAllTools()
  {
    return allTools;
  }

  public List getUserTools()
  {
    return userTools;
  }

  public List getProxyTools()
  {
    return proxyTools;
  }

  public String getVersionName()
  {
    return versionName;
  }

  public CharlesConfiguration getConfiguration()
  {
    return configuration;
  }
}
