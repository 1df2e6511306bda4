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
}
