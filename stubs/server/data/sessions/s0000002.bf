# Server stand-in: session "Sleep". Lines time(s);frequency(Hz);marker;sound;light;synchro.
0;10;1;100;100;0
120;8;1;100;100;0
300;6;1;100;100;0
600;4;1;100;100;0
900;3;1;100;100;0
