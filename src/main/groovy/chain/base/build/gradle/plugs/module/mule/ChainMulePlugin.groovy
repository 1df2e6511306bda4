/*
 * Applies the Mule Gradle plugin on top of the shared component base and builds the Mule
 * deployable archive (the mulezip task) from dedicated configurations: static web apps, war files,
 * Mule config files and class archives. The constructor fixes the tag, component name and extra
 * plugin id. apply creates the configurations, sets the Mule version and install path, checks
 * Spring versions, and registers the info, install and init tasks. Dependency wiring and archive
 * layout wait for afterEvaluate, because they read the component extension and project properties.
 * mulezip is shaped in several steps: initMulePlugin sets archive options, addStaticWebApps and
 * addWarApps insert specs before the main spec, and applyCompExt adds config files and classes.
 */
package chain.base.build.gradle.plugs.module.mule

import chain.base.build.gradle.plugs.module.ChainModuleConstants
import chain.base.build.gradle.plugs.module.ChainModuleExtension
import chain.base.build.gradle.plugs.module.CompInfoTask
import chain.base.build.gradle.plugs.module.CompPluginBase

import org.gradle.api.Project
import org.gradle.api.file.FileCopyDetails
import org.gradle.api.publish.PublishingExtension
import org.gradle.api.publish.maven.MavenPublication

/**
 * Chain Mule Plugin
 * This class activates 'com.mulesoft.mule' Mule plugin.
 * It also configures layouts for the project.
 */
class ChainMulePlugin extends CompPluginBase<ChainMuleExt> {

  /**
   * TAG prefixes this plugin's log lines, and the Mule plugin id is appended to the plugin list
   * inherited from the base class.
   */
  public ChainMulePlugin() {
    this.TAG='[ChainMulePlugin]'
    this.compName='chainMule'
    this.plugs+=['com.mulesoft.mule']
  }

  void apply(Project project) {
    super.applyProject(project)
    // These configurations must exist before the dependency blocks and mulezip code refer to them
    // by name. providedCompile is created only when absent, because Gradle's create fails on an
    // existing name.
    project.configurations.create('webApps')
    project.configurations.create('warApps')
    project.configurations.create('muleConfig')
    project.configurations.create('muleClass')
    if(!project.configurations.findByName('providedCompile'))
      project.configurations.create('providedCompile')

    // This resolves through the overload below, which binds the extension class to ChainMuleExt.
    initCompExt(project, true)
    initMulePlugin(project)
    // This must follow initMulePlugin, which sets the mule.version checked here.
    checkMule(project)

    project.tasks.create(ChainModuleConstants.INFO_TASK_NAME, CompInfoTask)
    initInstall(project)
    initTasks(project)

    // The deferred block runs once the build script has filled the module extension and the
    // version properties such as chainVer, slf4jVersion and jeeVersion.
    project.afterEvaluate {
      def context=project.extensions.findByName(ChainModuleConstants.CONTEXT_EXT_NAME)
      ChainModuleExtension module = project.extensions.getByName(ChainModuleConstants.MODULE_EXT_NAME)
      def LVL = module.logLevel
      printAfterEval(LVL, context, module)
      checkEvaluate(project)

      addDep(project, "compile", "inc.yukawa.chain.gate:chain-gate-mule:${project.chainVer}@jar")

      // comp config starts here
      addComp(project, 'compile', 'mod')

      // extractRest chooses whether the rest component becomes a plain compile dependency or is
      // split into archive parts.
      extractRest(project)

      dependSwagger(project)
      // Both calls resolve their configurations now, at configuration time, to lay out webapps/
      // and war/ in mulezip.
      addStaticWebApps(project)
      addWarApps(project)

      project.dependencies {
        providedCompile 'javax.activation:activation:1.1'
        providedCompile "org.slf4j:slf4j-api:${project.slf4jVersion}"
        providedCompile "javax:javaee-api:${project.jeeVersion}"
        providedCompile 'javax.mail:mail:1.4.4'
        providedCompile 'javax.servlet:servlet-api:2.5'
        providedCompile "org.mule.modules:mule-module-xml"
        providedCompile 'javax.annotation:jsr250-api:1.0'
        providedCompile 'com.google.guava:guava:20.0'
        providedCompile 'org.yaml:snakeyaml:1.+'
        providedCompile 'commons-io:commons-io:2.+'
        providedCompile "org.codehaus.jackson:jackson-mapper-asl:${project.jacksonVersion}"
      }
      // This runs last, so entries from compExt.provided and the mulezip contents are added after
      // the defaults above.
      applyCompExt(project)
    }
  }

  /**
   * When extractRest is set, the rest project is only compileOnly. Its plain jar goes
   * non-transitively to muleClass, whose .class files are unpacked into classes/. Its spring
   * configuration goes to muleConfig, which is copied to the archive root. Its swagger
   * configuration is compiled against.
   */
  protected void extractRest(Project project) {
    if(!comp.extractRest) {
      addComp(project, 'compile', 'rest')
      return
    }

    def restDep = addComp(project, 'compileOnly', 'rest')
    // addComp must return a project dependency; anything else stops the build here.
    assert restDep
    assert restDep.dependencyProject
    def resProj = restDep.dependencyProject

    project.dependencies {
      muleClass project.dependencies.project(path: resProj.path, transitive:false)
      muleConfig project.dependencies.project(path: resProj.path, configuration: 'spring')
      compile project.dependencies.project(path: resProj.path, configuration: 'swagger')
      compile "inc.yukawa.chain.gate:chain-gate-rest:${resProj.chainVer}"
    }
  }

  @Override
  protected void applyCompExt(Project project, ChainMuleExt compExt) {
    super.applyCompExt(project, compExt)

    // Each entry of compExt.provided is added to providedCompile.
    compExt.provided.each {project.dependencies.providedCompile(it)}

    project.mulezip {
      // The child spec has an empty target path, so muleConfig files land at the archive root.
      def rootDir=rootSpec.addChild().into('')
      rootDir.into('') {
        from(project.configurations.muleConfig.collect())
      }

      // only class files are taken from the extracted archives
      project.configurations.muleClass.each { dep ->
        rootDir.into('classes') {
          // Each resolved muleClass jar is unpacked into classes/.
          from(project.zipTree(dep))
          // Matching is on the file name, so an entry such as MANIFEST.MF is logged and dropped.
          eachFile {FileCopyDetails fcp -> if(!fcp.name.endsWith('.class')) {
              println("$TAG exclude ${fcp.name}")
              fcp.exclude()
            }
          }
        }
      }
    }
  }

  protected void addWarApps(Project project) {
    project.tasks.mulezip.with {
      // The war/ spec is placed before mainSpec. With duplicatesStrategy 'exclude' the first copy
      // of a path is kept, so these entries win over main content at the same path.
      def warDir = rootSpec.addChildBeforeSpec(mainSpec).into('war')

      // Files ending in .war are copied flat into war/. Any other file is logged as an error and
      // skipped without failing the build.
      project.configurations.warApps.collect().each {
        def wf = project.file("$it")
        if(wf.name.endsWith(".war"))
          warDir.into('') {
            from(wf)
          }
        else
          project.logger.error("$TAG addWarApps ${project.name} Invalid war file $it")
      }
    }
  }

  protected void addStaticWebApps(Project project) {
    project.tasks.mulezip.with {
      // Each webApps archive is unpacked into webapps/<name>, with the name taken from
      // mapWebFolder.
      def webDir = rootSpec.addChildBeforeSpec(mainSpec).into('webapps')

      project.configurations.webApps.collect().each {
        def wf = project.file("$it")
        def wn = mapWebFolder(wf)
        webDir.into(wn) {
          from(project.zipTree(wf))
          // In the swagger-ui folder, every index.html from the archive is excluded.
          if(wn=='swagger-ui')
            eachFile {FileCopyDetails fcp -> if(fcp.name=='index.html')
                fcp.exclude()
            }
        }
      }
    }
  }

  protected void dependSwagger(Project project) {
    project.dependencies {
      implementation(group: 'io.swagger', name: 'swagger-mule', version: "${project.swaggerVersion}", transitive:false)
    }
  }

  /**
   * Maps by prefix: "chaos-web-swagger-2.1.zip" gives "swagger-ui", and "chain-main-web-3.0.war"
   * gives "chain-main-web". Any other name is kept whole, so "admin.zip" unpacks into
   * webapps/admin.zip.
   */
  protected String mapWebFolder(File wf) {
    def wn = wf.name
    if(wn.startsWith('chaos-web-swagger'))
      wn='swagger-ui'
    else if(wn.startsWith('chain-main-web'))
      wn='chain-main-web'
    return wn
  }

  protected void initMulePlugin(Project project) {
    def mule = project.extensions.mule
    assert mule

    // The MULE_VERSION environment variable overrides the muleVersion property. MULE_HOME, when
    // set, replaces the plugin's install path.
    mule.muleEnterprise = false
    if(System.getenv("MULE_VERSION"))
      mule.version = System.getenv("MULE_VERSION")
    else
      mule.version = "${project.properties.muleVersion}"

    if(System.getenv("MULE_HOME"))
      mule.installPath = System.getenv("MULE_HOME")

    logger.debug("${TAG} mule.installPath : ${mule.installPath}")

    project.mule.components {
      transports-=['jdbc', 'http']
      transports+=['quartz', 'email', 'jms', 'file']
      modules-=['db', 'sxc', 'management', 'jmx']
      modules+=['validation', 'jersey', 'http', 'cxf']
    }

    project.tasks.mulezip.with {
      // No empty directories, fixed timestamps and a stable file order give identical archives for
      // identical inputs. For example, a parent project named "orders" yields orders.zip.
      includeEmptyDirs=false
      preserveFileTimestamps=false
      reproducibleFileOrder=true
      duplicatesStrategy='exclude'
      baseName=project.parent.name
      archiveName = "${project.mulezip.baseName}.zip"
    }

    // enabled only while the deployed application's anchor file exists
    project.tasks.create('muleUndeploy') {
      group='mule esb'
      // The anchor path is computed after evaluation so it uses the final baseName and
      // installPath. The task is enabled only if the anchor file exists at configuration time.
      project.afterEvaluate {
        def baseName=project.mulezip.baseName
        ext.anchor = project.file("${mule.installPath}/apps/${baseName}-anchor.txt")
        enabled anchor.exists()
      }
      doLast {
        // Deleting the app's anchor file in Mule's apps folder makes Mule undeploy that app.
        anchor.delete()
      }
    }

    project.afterEvaluate {
      // A deployed copy is thus undeployed before each deployLocally run.
      project.tasks.findByName("deployLocally").dependsOn+=['muleUndeploy']
    }

  }

  @Override
  protected initInstall(Project project) {
    def install = super.initInstall(project)

    // The mulezip archive is published only when maven-publish is among this plugin's plugs.
    if(plugs.contains('maven-publish')) {
      PublishingExtension pub = project.extensions.findByType(PublishingExtension)
      pub.publications {
        maven(MavenPublication) {
          artifact project.tasks.mulezip
        }
      }
    }

    return install
  }

  protected void checkMule(Project project) {
    def mule = project.mule
    assert mule.version
    // Only for Mule 3.9.0, the Spring and Spring Security versions must equal these pinned values.
    // Other Mule versions are not checked.
    if("${mule.version}"=="3.9.0") {
      def checkVer = "4.1.9.RELEASE"
      assert project.springVersion == checkVer:"mule ${mule.version} uses spring ${checkVer} isntead of ${project.springVersion}"

      checkVer = "4.0.4.RELEASE"
      assert project.springSecurityVersion == checkVer:"mule ${mule.version} uses spring ${checkVer} isntead of ${project.springSecurityVersion}"
    }

  }

  @Override
  protected <C> C initCompExt(Project project, boolean create, String compName, Class<C> extCls, Object... paras) {
    return super.initCompExt(project, create, compName, extCls, paras)
  }

  @Override
  protected Object initTasks(Project project) {
    // The method always returns null. initChain is registered after evaluation, and only when
    // addInitTask approves.
    project.afterEvaluate {
      if (this.addInitTask(project))
        project.task(group: 'build setup', 'initChain') {
          doFirst {
            this.initSourceDirs(project, "mule")
          }
        }
    }
    return null
  }

  @Override
  protected void initSourceDirs(Project project, String compName) {
    super.initSourceDirs(project, compName)

    // src/main/app is created in addition to the base class's source directories.
    initDir(project, 'src/main/app')
  }

  @Override
  protected void applyCompExt(Project project) {
    // This uses the comp extension set up by initCompExt.
    applyCompExt(project, comp)
  }

  @Override
  protected <C> C initCompExt(Project project, boolean create, String compName, Object... paras) {
    // This binds the generic initCompExt to ChainMuleExt.
    return initCompExt(project, create, compName, ChainMuleExt, paras)
  }
}
