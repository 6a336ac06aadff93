package test;

/**
 * Package-private enum of three constants, the value type of Ann.
 */
enum Color 
{
	red, green, blue;
}
