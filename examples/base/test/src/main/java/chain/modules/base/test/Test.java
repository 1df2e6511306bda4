package chain.modules.base.test;

/** example class of the test component */
public class Test {
}
