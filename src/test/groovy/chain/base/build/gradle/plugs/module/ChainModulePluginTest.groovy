/*
 * Drives the 'chain-module' plugin through ProjectBuilder projects in a temporary folder. root()
 * builds a root named base with one subproject per directory and applies the plugin. Each test
 * then sets properties or extension values, evaluates, and asserts on plugins, configurations,
 * publications, tasks or archive entries. Several tests evaluate the root before the subprojects
 * so that values set in between reach the subprojects' own evaluation. Task actions are invoked
 * directly instead of through a build, and printed output is captured by swapping System.out.
 */
package chain.base.build.gradle.plugs.module

import chain.base.build.gradle.plugs.module.core.ChainCorePlugin
import chain.base.build.gradle.plugs.module.mod.ChainModPlugin
import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

class ChainModulePluginTest {
    /**
     * Each test gets a fresh temporary directory, so fixed folder names such as 'base' or
     * 'mule-home' never collide between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    /** a root named by its directory "base" with one subproject ":chain-base-<dir>" per dir */
    Project root(String... dirs) {
        // The root name 'base' and the subproject names 'chain-base-<dir>' are what the assertions
        // rely on, e.g. dir 'core' gives ':chain-base-core', which the mod test expects to be
        // found as a sibling.
        Project root = ProjectBuilder.builder().withName('base').withProjectDir(tmp.newFolder('base')).build()
        root.group = 'example.base'
        dirs.each { dir ->
            Project sub = ProjectBuilder.builder().withName("chain-base-$dir").withParent(root)
                    .withProjectDir(new File(root.projectDir, dir).with { mkdirs(); it }).build()
            // All six version properties are '1.0' on every subproject, which is why expected
            // coordinates such as 'inc.chaos.ally:chaos-ally-kafka:1.0' end in 1.0.
            ['chainVer', 'chaosVer', 'jeeVersion', 'jacksonVersion', 'slf4jVersion', 'swaggerVersion']
                    .each { sub.ext.set(it, '1.0') }
        }
        // The plugin is applied only after all subprojects exist under the root.
        root.apply plugin: 'chain-module'
        root
    }

    /**
     * The root is evaluated before its subprojects, matching the order a real build uses.
     */
    static void evaluate(Project root) {
        root.evaluate()
        root.subprojects.each { it.evaluate() }
    }

    /** the message of the innermost cause of what the closure throws */
    static String failure(Closure run) {
        try {
            run()
        } catch (Throwable e) {
            // Walks the cause chain to the innermost throwable, because Gradle wraps plugin
            // failures; the method returns null when the closure throws nothing.
            def cause = e
            while (cause.cause) cause = cause.cause
            return cause.message
        }
        null
    }

    /**
     * Every entry is written empty; with no entry names the archive is an empty zip, as used for
     * spring.xml and mule-config.xml.
     */
    static File zip(File file, String... entries) {
        file.parentFile.mkdirs()
        new ZipOutputStream(new FileOutputStream(file)).withCloseable { out ->
            entries.each { out.putNextEntry(new ZipEntry(it)); out.closeEntry() }
        }
        file
    }

    @Test
    void rootAndCompInfoPrintModulePluginsAndResolvedDefaultDeps() {
        Project root = root('core')
        def core = root.project(':chain-base-core')
        def lib = zip(new File(core.projectDir, 'lib.jar'), 'L.class')
        core.ext.chainVer = '1.0.0'
        core.repositories.maven { url new File('../stubs/repo').absoluteFile.toURI() }
        // The file dependency is added after evaluation, so chainCompInfo must read the compile
        // configuration when its actions run.
        evaluate(root)
        core.dependencies.compile core.files(lib)
        def out = new ByteArrayOutputStream(), stdout = System.out
        System.out = new PrintStream(out, true)
        // System.out is restored in finally so a failing action does not leave later tests
        // printing into the buffer.
        try {
            [root, core].each { p -> def task = p.tasks.chainCompInfo; task.actions.each { it.execute(task) } }
        } finally {
            System.out = stdout
        }
        def text = out.toString()
        assert text.contains('subproject example.base:chain-base-core:unspecified')
        assert text.contains('plugin chain.base.build.gradle.plugs.module.ChainModulePlugin')
        assert text.contains('project chain-base-core')
        assert text.contains('default dep ') && text.contains("default dep $lib")
    }

    @Test
    void appliesTheChosenCompsWithTheContextAndFindsTheCoreSibling() {
        Project root = root('core', 'mod', 'web')
        // Only core and mod are chosen, so web must stay without the java plugin even though its
        // directory exists.
        root.chainModule.comps = ['core', 'mod']
        evaluate(root)

        def core = root.project(':chain-base-core'), mod = root.project(':chain-base-mod')
        assert core.plugins.hasPlugin(ChainCorePlugin)
        assert mod.plugins.hasPlugin(ChainModPlugin)
        assert !root.project(':chain-base-web').plugins.hasPlugin('java')
        assert mod.extensions.getByName('chain').is(root.chain)
        // mod's api dependency on core is recognised by a project dependency pointing at the core
        // subproject.
        assert mod.configurations.api.dependencies.any { it.hasProperty('dependencyProject') && it.dependencyProject == core }
    }

    @Test
    void addCompAddsNothingWithoutTheSibling() {
        Project root = root('mod')
        evaluate(root)
        // With no core subproject present, mod gets no api dependency at all.
        assert root.project(':chain-base-mod').configurations.api.dependencies.empty
    }

    @Test
    void installPublishesByDefaultAndAutoPublishFalseLeavesItOut() {
        Project root = root('core', 'mod')
        // autoPublish is given as the string 'false', and that is enough to leave mod with no
        // publications.
        root.project(':chain-base-mod').ext.autoPublish = 'false'
        root.project(':chain-base-core').ext.publishTo = 'file:///tmp/publishTo'
        evaluate(root)
        def repos = root.project(':chain-base-core').publishing.repositories
        // Expects MavenLocal first and then the publishTo repository, whose URL reads back as
        // 'file:/tmp/publishTo'.
        assert repos*.name == ['MavenLocal', 'maven'] && repos[1].url.toString() == 'file:/tmp/publishTo'
        assert root.project(':chain-base-core').publishing.publications.names == ['maven'] as Set
        assert root.project(':chain-base-mod').publishing.publications.empty
        assert root.project(':chain-base-core').tasks.install.dependsOn.flatten().contains('publish')
    }

    @Test
    void chainInitCreatesTheCoreFolders() {
        Project root = root('core')
        def core = root.project(':chain-base-core')
        core.ext.CHAIN_INIT = ''
        evaluate(root)
        def task = core.tasks.initChain
        task.actions.each { it.execute(task) }
        ['domain', 'filter', 'service'].each {
            // The package path joins the root name and the dir, e.g. base and core give
            // chain/modules/base/core.
            assert new File(core.projectDir, "src/main/java/chain/modules/base/core/$it").directory
        }
    }

    @Test
    void checkEvaluateFailsWithoutContextUnderStrict() {
        // A project with no parent and no context extension, so applying 'chain-core' must fail on
        // evaluation.
        Project alone = ProjectBuilder.builder().withProjectDir(tmp.newFolder('alone')).build()
        alone.ext.chainVer = '1.0'
        alone.apply plugin: 'chain-core'
        assert failure { alone.evaluate() }.contains('no context for project')
    }

    @Test
    void compsAddTheirDependenciesAndApplyTheirCompExt() {
        Project root = root('core', 'db', 'kafka', 'test')
        def core = root.project(':chain-base-core'), kafka = root.project(':chain-base-kafka')
        kafka.apply plugin: 'java-library'
        // The root is evaluated alone first so chainCore exists and can be filled before the
        // subprojects evaluate.
        root.evaluate()
        core.chainCore.plugs = ['jacoco']
        core.chainCore.api = ['org.slf4j:slf4j-api:1.7.25']
        core.chainCore.impl = ['commons-io:commons-io:2.6']
        root.subprojects.each { it.evaluate() }

        def deps = { Project p, String cfg -> p.configurations[cfg].dependencies.collect { "$it.group:$it.name:$it.version" as String } }
        assert core.plugins.hasPlugin('jacoco')
        // The second coordinate comes from chainVer '1.0' set by root().
        assert deps(core, 'api').containsAll(['org.slf4j:slf4j-api:1.7.25', 'example.chain.base:chain-base-core:1.0'])
        assert deps(core, 'implementation') == ['commons-io:commons-io:2.6']
        assert deps(kafka, 'implementation') == ['inc.chaos.ally:chaos-ally-kafka:1.0']
        assert deps(root.project(':chain-base-test'), 'testCompile') == ['inc.yukawa.chain.base:chain-base-test:1.0']
        assert root.project(':chain-base-db').extensions.findByName('chainMod') instanceof CompExt
    }

    @Test
    void webPacksTagLibAndPublishesAWarAndRestFallsBackToTheParentDescription() {
        Project root = root('tags', 'web', 'rest')
        root.description = 'Chain Base'
        def web = root.project(':chain-base-web'), rest = root.project(':chain-base-rest')
        def tagJar = zip(new File(web.projectDir, 'lib/tags.jar'), 'T.class')
        root.evaluate()
        // The tagLib configuration exists only after root evaluation, hence this dependency sits
        // between the two evaluations.
        web.dependencies.tagLib web.files(tagJar)
        root.subprojects.each { it.evaluate() }

        assert web.war.classpath.files.contains(tagJar)
        assert web.publishing.publications.maven.pom.packaging == 'war'
        assert web.configurations.compile.dependencies.any { it.hasProperty('dependencyProject') && it.dependencyProject.name == 'chain-base-tags' }
        // The rest subproject's description is the root's 'Chain Base' followed by ' Rest'.
        assert rest.description == 'Chain Base Rest'
        assert rest.configurations.swagger.dependencies*.name.containsAll(['swagger-annotations', 'swagger-jaxrs'])
    }

    /** a root with a mule subproject, evaluated up to the mule project's own evaluation */
    Project mule(Map props) {
        // Properties go onto the mule subproject before root evaluation; extractRest is switched
        // off before the mule project's own evaluation.
        Project root = root('mule')
        def mule = root.project(':chain-base-mule')
        props.each { k, v -> mule.ext.set(k, v) }
        root.evaluate()
        mule.chainMule.extractRest = false
        mule
    }

    @Test
    void mulezipLaysOutWebAppsWarsConfigAndClasses() {
        def mule = mule(muleVersion: '3.8.0')
        def dir = mule.projectDir
        mule.dependencies {
            webApps mule.files(zip(new File(dir, 'admin.zip'), 'index.html'))
            warApps mule.files(zip(new File(dir, 'hello.war'), 'WEB-INF/web.xml'))
            muleConfig mule.files(zip(new File(dir, 'spring.xml')))
            muleClass mule.files(zip(new File(dir, 'rest.jar'), 'a/B.class', 'META-INF/MANIFEST.MF'))
        }
        // A file under src/main/app lands at the archive root as 'mule-config.xml'.
        zip(new File(dir, 'src/main/app/mule-config.xml'))
        mule.evaluate()
        mule.tasks.mulezip.execute()

        def archive = mule.tasks.mulezip.archivePath
        // The archive is named after the root, 'base.zip'.
        assert archive.name == 'base.zip'
        def names = new ZipFile(archive).withCloseable { z -> z.entries()*.name }
        assert names.containsAll(['webapps/admin.zip/index.html', 'war/hello.war', 'spring.xml', 'classes/a/B.class', 'mule-config.xml'])
        // Class directories are copied under classes/, but the jar's manifest must not be.
        assert !names.contains('classes/META-INF/MANIFEST.MF')
    }

    @Test
    void muleUndeployRunsBeforeDeployLocallyOnlyWhileTheAnchorExists() {
        def mule = mule(muleVersion: '3.8.0')
        def home = tmp.newFolder('mule-home')
        mule.mule.installPath = home.path
        // The anchor name is the root name plus '-anchor.txt' inside the install path's apps
        // folder.
        def anchor = new File(home, 'apps/base-anchor.txt')
        anchor.parentFile.mkdirs()
        anchor.text = ''
        mule.evaluate()

        def undeploy = mule.tasks.muleUndeploy
        assert undeploy.enabled
        assert mule.tasks.deployLocally.dependsOn.flatten().contains('muleUndeploy')
        // Running muleUndeploy's actions by hand must delete the anchor file.
        undeploy.actions.each { it.execute(undeploy) }
        assert !anchor.exists()
    }

    @Test
    void checkMuleRejectsTheWrongSpringForMule390() {
        // The failure surfaces while mule() evaluates the root, before the mule project itself is
        // evaluated.
        assert failure { mule(muleVersion: '3.9.0', springVersion: '4.3.0.RELEASE') }
                .contains('uses spring 4.1.9.RELEASE')
    }
}
