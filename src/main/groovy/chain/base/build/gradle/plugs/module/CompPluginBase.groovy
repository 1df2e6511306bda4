/*
 * Base Gradle plugin that, on apply, applies the plugins listed in plugs, then finds or creates
 * the chain module convention, looks up the context extension and finds or creates the module
 * extension, whose group then becomes the project group. Subclasses call initCompExt to find or
 * create their comp extension, which is stored in the comp field read by applyCompExt,
 * checkEvaluate and initSourceDirs. addComp resolves sibling projects by a ":context-reg-comp"
 * path and adds them as dependencies. initInstall adds an install task depending on publish and,
 * after evaluation, sets up a default Maven publication.
 */
package chain.base.build.gradle.plugs.module

import org.gradle.api.Project
import org.gradle.api.publish.PublishingExtension
import org.gradle.api.publish.maven.MavenPublication

/**
 * - setup chainModule if not defined
 * - create comp extension by compName
 * - add source dirs and task `install`
 * - prepare method `applyCompExt` to apply CompExt
 * - prepare method `addComp` to simplify chain module dependency adding
 */
public abstract class CompPluginBase<C extends CompExt> extends AbstractProjectPlugin {

    /**
     * Built from CompPluginBase itself, so every subclass logs with "[CompPluginBase]".
     */
    def TAG = "[${CompPluginBase.getSimpleName()}]"

    /** method `checkEvaluate` will assert if any component (context, module, comp) is missing */
    protected static boolean STRICT = true

    //chain structure
    /** chain module convention */
    protected ChainModuleConvention conv
    /** context found by conv.contextName */
    protected Object context
    /** a module extension found or created by its extension name */
    protected ChainModuleExtension module
    /** config by comp convention */
    protected C comp
    /** plugins applied in method `applyProject`, `install` depends on `publish` only if plugins contains maven-publish */
    protected String[] plugs = ['maven-publish']

    @Override
    public void applyProject(Project project) {
        super.applyProject(project)
        // Plugins are applied before the chain structure is set up, so their extensions and
        // conventions already exist when initChainProject looks them up.
        applyPlugs(project)
        initChainProject(project)
    }

    /**
     * Defaults to the plugs field, but callers may pass their own plugin ids.
     */
    public void applyPlugs(Project project, String... plugs = this.plugs) {
        project.logger.debug("$TAG Applying {${plugs.length} Plugin(s) to $project\n\t${plugs}")
        plugs.each { project.apply plugin: it }
    }

    /**
     * 1. init chain convention for chain comps
     * 2. init chain structure -- context, module
     */
    protected void initChainProject(Project project) {
        initChainConv(project)
        initChainContext(project)
        initModuleExt(project)

        // initModuleExt always either finds or creates module; the group is copied only when it is
        // non-empty by Groovy truth, so a null or empty group keeps the project's own group.
        assert this.module
        if (this.module.group) {
            project.group = this.module.group
        }
    }

    protected void initChainConv(Project project) {
        conv = project.convention.findByName(ChainModuleConstants.MODULE_CONVENTION_NAME)
        // Find-or-create means several plugins applied to one project share a single convention
        // instance.
        if (!conv) conv = project.convention.create(ChainModuleConstants.MODULE_CONVENTION_NAME, ChainModuleConvention)
        logger.info("$TAG initChainConv $conv")

        // The build directory is overridden only when the convention names one.
        if (conv.buildDirName) project.buildDir = conv.buildDirName
    }

    protected void initChainContext(Project project) {
        // May stay null when no extension has that name; addComp then falls back to "chain", and
        // checkEvaluate fails under STRICT.
        context = project.extensions.findByName(conv.contextName)
    }

    protected void initModuleExt(Project project, String key = ChainModuleConstants.MODULE_EXT_NAME, Class extCls= ChainModuleExtension) {
        module = project.extensions.findByName(key)
        // Defaults are set only on creation, so values of an existing extension are never
        // overwritten.
        if (module == null) {
            module = project.extensions.create(key, extCls)
            //set defaults
            module.group = project.group
            if (project.parent)
                // reg defaults to the parent's directory name, e.g. a project whose parent lives
                // in "base" gets reg "base"; a root project leaves reg unset.
                module.reg = project.parent.projectDir.name
            project.logger.info("$TAG initModuleExt")
        }
    }

    protected <C> C initCompExt(Project project, boolean create) {
        initCompExt(project, create, compName)
    }

    protected <C> C initCompExt(Project project, boolean create, String compName = this.compName, Class<C> extCls= CompExt, Object... paras) {

        def compExt = project.extensions.findByName(compName)
        if (!compExt && create) {
            compExt = project.extensions.create(compName, extCls, paras)
            logger.info("$TAG init created $project.name $compName $compExt")
        } else {

            logger.info("$TAG init found $project.name $compName $compExt")
        }
        // comp is replaced even when nothing was found and create is false, leaving it null.
        this.comp = compExt
        compExt
    }

    /**
     * creates the info task
     */
    protected initTasks(Project project) {
        project.tasks.create(ChainModuleConstants.INFO_TASK_NAME, CompInfoTask)
    }

    protected void checkEvaluate(Project project) {
        if (STRICT) {
            assert this.context != null, "no context for project " + project.name
            assert this.module != null, "no module for project " + project.name
            assert this.comp != null, "no comp for project " + project.name
        }
    }

    /**
     * compExt defaults to the comp field; a null extension is skipped entirely.
     */
    protected void applyCompExt(Project project, C compExt =comp) {
        logger.log(LVL, "$TAG apply compExt $compExt to $project.name")
        if (compExt) {
            // Plugins go first so configurations such as 'api' exist before dependencies are added
            // to them.
            compExt.plugs.each { project.apply plugin: it }

            if (compExt.api) {
                logger.log(LVL, "$TAG add api ${compExt.api}")
                compExt.api.each { project.dependencies.add('api', it) }
            }
            compExt.impl.each { project.dependencies.add('implementation', it) }
        }
    }

    public Object addDep(Project project, String cfg, Object comp) {
        project.dependencies.add(cfg, comp)
    }

    public Object addComp(Project project, String cfg, String comp) {
        logger.log(LVL, "$TAG addComp $comp to $project.name $cfg $context")
        def ctxName = context ? context.shortName : "chain"
        return addComp(project, cfg, comp, module.reg, ctxName)
    }

    public Object addComp(Project project, String cfg, String comp, String reg, String contextName = "chain") {
        // With context "chain", reg "base" and comp "core" the path is ":chain-base-core"; a
        // missing project yields null and adds nothing.
        def path = ":$contextName-$reg-$comp"
        def dep = project.findProject(path)
        if (dep == null) {
            return null
        }
        return this.addDep(project, cfg, dep)
    }

    /**
     * 1. create task `install`
     * 2. setup maven publish
     */
    protected initInstall(Project project) {
        Object task = initInstallTask(project)
        if (plugs.contains('maven-publish')) {
            // Deferred until after evaluation so the build script's autoPublish and publishTo
            // properties and the java component are in place.
            project.afterEvaluate {
                // Compared as a string, so a missing property ("null") or any value but "false"
                // enables publishing.
                if (("${project.findProperty('autoPublish')}") != 'false') {
                    PublishingExtension pub = project.extensions.findByType(PublishingExtension)
                    if (pub) {// setup default
                        pub.publications {
                            maven(MavenPublication) {
                                from project.components.java
                            }
                        }
                        pub.repositories {
                            mavenLocal()
                            // The extra repository is added alongside mavenLocal, not instead of
                            // it.
                            if (project.hasProperty('publishTo')) {// publish to the given repository
                                maven {
                                    url = project.publishTo
                                }
                            }
                        }
                    }
                }
            }
        }
        task
    }

    protected Object initInstallTask(Project project) {
        // An existing install task is reused, so calling this twice does not fail on a duplicate
        // task name.
        Object installTask = project.tasks.findByName('install')
        if (!installTask)
            installTask = project.tasks.create('install')
        installTask.group = 'release'

        if (plugs.contains('maven-publish')) {
            // Appends publish to the existing dependencies rather than replacing them.
            installTask.dependsOn += ['publish']
        }

        installTask
    }

    protected boolean addInitTask(Project project) {
        // Only checks that CHAIN_INIT is present, whatever its value.
        project.hasProperty('CHAIN_INIT')
    }

    protected void initSourceDirs(Project project, String compName) {
        project.logger.log(module.logLevel, "$TAG chainModule : $module")
        project.logger.log(module.logLevel, "$TAG chainComp   : $comp")
        initDir(project, 'src/main/java')
        initDir(project, 'src/main/resources')
        // With reg "base" and compName "core" this gives "src/main/java/chain/modules/base/core".
        def pkgFolder = "chain/modules/${module.reg}/$compName"
        initDir(project, "src/main/java/$pkgFolder")
    }

    protected File initDir(Project project, String path) {
        File dir = project.file(path)
        // mkdirs also creates missing parents; existing directories are left as they are.
        if (!dir.exists())
            dir.mkdirs()
        dir
    }

}
