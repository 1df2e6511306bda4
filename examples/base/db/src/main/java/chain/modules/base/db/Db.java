package chain.modules.base.db;

/** example class of the db component */
public class Db {
}
