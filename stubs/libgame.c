/* Stand-in for libgame.so: USDragonApplication loads the "game" library at class load, and no
 * Java method of the project is native, so the library is empty. */
