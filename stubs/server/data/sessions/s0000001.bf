# Server stand-in: session "Relaxation". Lines time(s);frequency(Hz);marker;sound;light;synchro.
0;14;1;100;100;0
60;12;1;100;100;0
120;10;1;100;100;0
240;9;1;100;100;0
360;8;1;100;100;0
480;10;1;100;100;0
600;12;1;100;100;0
