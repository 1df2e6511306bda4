package chain.base.build.gradle.plugs.module

import chain.base.build.gradle.plugs.module.core.ChainCorePlugin
import chain.base.build.gradle.plugs.module.mod.ChainModPlugin
import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ChainModulePluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    /** a root named by its directory "base" with one subproject ":chain-base-<dir>" per dir */
    Project root(String... dirs) {
        Project root = ProjectBuilder.builder().withName('base').withProjectDir(tmp.newFolder('base')).build()
        root.group = 'example.base'
        dirs.each { dir ->
            Project sub = ProjectBuilder.builder().withName("chain-base-$dir").withParent(root)
                    .withProjectDir(new File(root.projectDir, dir)).build()
            ['chainVer', 'chaosVer', 'jeeVersion', 'jacksonVersion', 'slf4jVersion', 'swaggerVersion']
                    .each { sub.ext.set(it, '1.0') }
        }
        root.apply plugin: 'chain-module'
        root
    }

    static void evaluate(Project root) {
        root.evaluate()
        root.subprojects.each { it.evaluate() }
    }

    @Test
    void appliesTheChosenCompsWithTheContextAndFindsTheCoreSibling() {
        Project root = root('core', 'mod', 'web')
        root.chainModule.comps = ['core', 'mod']
        evaluate(root)

        def core = root.project(':chain-base-core'), mod = root.project(':chain-base-mod')
        assert core.plugins.hasPlugin(ChainCorePlugin)
        assert mod.plugins.hasPlugin(ChainModPlugin)
        assert !root.project(':chain-base-web').plugins.hasPlugin('java')
        assert mod.extensions.getByName('chain').is(root.chain)
        assert mod.configurations.api.dependencies.any { it.hasProperty('dependencyProject') && it.dependencyProject == core }
    }

    @Test
    void addCompAddsNothingWithoutTheSibling() {
        Project root = root('mod')
        evaluate(root)
        assert root.project(':chain-base-mod').configurations.api.dependencies.empty
    }

    @Test
    void installPublishesByDefaultAndAutoPublishFalseLeavesItOut() {
        Project root = root('core', 'mod')
        root.project(':chain-base-mod').ext.autoPublish = 'false'
        evaluate(root)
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
            assert new File(core.projectDir, "src/main/java/chain/modules/base/core/$it").directory
        }
    }

    @Test
    void checkEvaluateFailsWithoutContextUnderStrict() {
        Project alone = ProjectBuilder.builder().withProjectDir(tmp.newFolder('alone')).build()
        alone.ext.chainVer = '1.0'
        alone.apply plugin: 'chain-core'
        try {
            alone.evaluate()
            assert false, 'evaluated without context'
        } catch (Exception e) {
            def cause = e
            while (cause.cause) cause = cause.cause
            assert cause.message.contains('no context for project')
        }
    }
}
